/*
 * Extends the string dialog with formula help, and never masks the field. The constructor reads
 * the formula categories from the event and puts their names into a spinner. Picking a category
 * calls showCategory, which records it in shown and refills the formula list. A click in that list
 * inserts shown's formula at the cursor. send is overridden, so OK or Cancel reaches the TGV Core
 * through notifyExcelCellEdit rather than notifyString.
 */
package com.renvaren.tgv.app.common;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.renvaren.tgv.lib.request.ExcelFormulaCategory;
import com.renvaren.tgv.lib.request.TGVRequest;
import com.renvaren.tgv.lib.request.TGVRequestExcelCellEdit;

/**
 * Edits the content of a spreadsheet cell: the field as for a string request, and below it the
 * formula categories and their formulas; picking a formula puts it into the field at the cursor.
 */
public class RequestExcelCellEditDialog extends RequestStringDialog
{
    private final TGVRequestExcelCellEdit cellEvent;
    private final ArrayAdapter<String> formulaNames;
    private ExcelFormulaCategory shown;

    public RequestExcelCellEditDialog(Activity activity, TGVRequest request, TGVRequestExcelCellEdit event)
    {
        super(activity, request, event, false);
        this.cellEvent = event;

        // A null category array becomes an empty one: the spinner then has no entries,
        // showCategory is never called, and the formula list stays empty.
        final Object[] categories = (event.getFormulaCategories() == null) ? new Object[0] : event.getFormulaCategories();
        ArrayAdapter<String> categoryNames = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        for (Object category : categories)
            categoryNames.add(((ExcelFormulaCategory) category).getName());

        formulaNames = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        final ListView formulas = new ListView(activity);
        formulas.setAdapter(formulaNames);
        formulas.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the formulas directly, because showCategory adds exactly one
                // list entry per formula, in the same order.
                String formula = shown.getFormulas()[position];
                // getSelectionStart gives -1 when the field has no cursor, so the formula then
                // goes in at the start of the text.
                int at = Math.max(field.getSelectionStart(), 0);
                field.getText().insert(at, formula);
            }
        });

        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(categoryNames);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The spinner's positions match categories, because the names were added in the
                // same order.
                showCategory((ExcelFormulaCategory) categories[position]);
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // Fills the list for the first category straight away, without waiting for a spinner
        // selection.
        if (categories.length > 0)
            showCategory((ExcelFormulaCategory) categories[0]);

        layout.addView(spinner);
        layout.addView(formulas);
    }

    /**
     * Lists the formulas of category, each with its description.
     */
    private void showCategory(ExcelFormulaCategory category)
    {
        shown = category;
        formulaNames.clear();
        String[] descriptions = category.getDescriptions();
        for (int i = 0; i < category.getFormulas().length; i++)
        {
            // An entry shows only the formula when descriptions is null or shorter than the
            // formula array; for example, formula "SUM(" with description "adds" is listed as
            // "SUM( - adds".
            String description = (descriptions != null && i < descriptions.length) ? descriptions[i] : null;
            formulaNames.add(description == null ? category.getFormulas()[i] : category.getFormulas()[i] + " - " + description);
        }
    }

    @Override
    protected void send()
    {
        request.notifyExcelCellEdit(cellEvent);
    }
}
