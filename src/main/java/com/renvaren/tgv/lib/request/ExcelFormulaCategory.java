/*
 * A read-only holder that only this package can build; it keeps the arrays it is given as they
 * are.
 */
package com.renvaren.tgv.lib.request;

/**
 * A named group of spreadsheet formulas, each with its description.
 */
public class ExcelFormulaCategory {
    private final String name;
    private final String[] formulas;
    private final String[] descriptions;

    ExcelFormulaCategory(String name, String[] formulas, String[] descriptions) {
        this.name = name;
        this.formulas = formulas;
        this.descriptions = descriptions;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so a change made by one caller is seen by every later
     * reader, including the descriptions getter's users.
     */
    public String[] getFormulas() {
        return formulas;
    }

    public String[] getDescriptions() {
        return descriptions;
    }
}
