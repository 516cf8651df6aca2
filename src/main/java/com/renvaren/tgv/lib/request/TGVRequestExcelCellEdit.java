package com.renvaren.tgv.lib.request;

/**
 * Asks the user to edit the content of a spreadsheet cell, offering formulas by category.
 */
public class TGVRequestExcelCellEdit extends TGVRequestResponseEvent {
    private final String oldValue;
    private final String promptText;
    private final int maxLength;
    private final boolean multiLine;
    private final Object[] formulaCategories;
    private final TGVRequestExcelCellCategory category;

    TGVRequestExcelCellEdit(Object source, TGVUserRequest request, String oldValue, String promptText, int maxLength,
            boolean multiLine, Object[] formulaCategories, TGVRequestExcelCellCategory category) {
        super(source, request);
        this.oldValue = oldValue;
        this.promptText = promptText;
        this.maxLength = maxLength;
        this.multiLine = multiLine;
        this.formulaCategories = formulaCategories;
        this.category = category;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getPromptText() {
        return promptText;
    }

    /**
     * @return the longest answer allowed, or 0 or less for no limit.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    /**
     * @return the formula categories, each an {@link ExcelFormulaCategory}.
     */
    public Object[] getFormulaCategories() {
        return formulaCategories;
    }

    public TGVRequestExcelCellCategory getCategory() {
        return category;
    }
}
