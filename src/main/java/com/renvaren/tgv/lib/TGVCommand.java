package com.renvaren.tgv.lib;

/**
 * Editing and navigation commands, sent to the TGV Core as key values. NONE is below 0x20 and so
 * never sent.
 */
public enum TGVCommand implements TGVEnum {
    NONE(0x00),
    COPY(0xE100),
    CUT(0xE101),
    PASTE(0xE102),
    UNDO(0xE103),
    REDO(0xE104),
    SAVE(0xE105),
    SEARCH(0xE106),
    DocStart(0xE107),
    DocEnd(0xE108),
    SelectionDocStart(0xE109),
    SelectionDocEnd(0xE10A),
    SelectionCharBack(0xE10B),
    SelectionCharForward(0xE10C),
    SelectionLineUp(0xE10D),
    SelectionLineDown(0xE10E),
    SelectionLineStart(0xE10F),
    SelectionLineEnd(0xE110);

    private final int value;

    TGVCommand(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
