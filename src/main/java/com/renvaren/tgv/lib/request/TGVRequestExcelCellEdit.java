package com.renvaren.tgv.lib.request;

/**
 * Asks the user to edit the content of a spreadsheet cell, offering formulas by category.
 */
public class TGVRequestExcelCellEdit extends TGVRequestTextEvent {
    private final Object[] formulaCategories;

    TGVRequestExcelCellEdit(Object source, TGVUserRequest request, String oldValue, String promptText, int maxLength,
            boolean multiLine, Object[] formulaCategories, TGVRequestExcelCellCategory category) {
        super(source, request, oldValue, promptText, maxLength, multiLine);
        this.formulaCategories = formulaCategories;
    }

    /**
     * @return the formula categories, each an {@link ExcelFormulaCategory}.
     */
    public Object[] getFormulaCategories() {
        return formulaCategories;
    }
}
