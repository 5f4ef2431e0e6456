/*
 * Builds one CheckBox per checklist item, keeps each item's checked flag in step with its box, and
 * pre-checks items whose code appears in arrayItens. posicoesPreMarcadas remembers which positions
 * were pre-checked so each is forced on once per list; setArrayItens replaces the codes and clears
 * that set so the new codes apply.
 */
package br.renvitro.linx.avaliacaoSeminovo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import linx.lib.model.avaliacaoSeminovo.ItemChecklist;

public class ItensChecklistAdapter extends BaseAdapter {
    //region PRIVATE FIELDS
    private ArrayList<ItemChecklist> arrayItensCheckList = new ArrayList<ItemChecklist>();
    private Context context;
    private List<String> arrayItens;
    /**
     * Positions already pre-checked for the current arrayItens; once a position is in here, a
     * redraw no longer forces its box on, so a user's uncheck sticks.
     */
    private Set<Integer> posicoesPreMarcadas = new HashSet<Integer>();
    //endregion


    public ItensChecklistAdapter(Context context, ArrayList<ItemChecklist> arrayItensCheckList, ArrayList<String> arrayItens) {
        this.arrayItensCheckList = arrayItensCheckList;
        this.context = context;
        this.arrayItens = arrayItens;
    }

    public List<String> getArrayItens() {
        return arrayItens;
    }

    public void setArrayItens(List<String> arrayItens) {
        this.arrayItens = arrayItens;
        this.posicoesPreMarcadas.clear();
    }

    @Override
    public int getCount() {
        // The row count follows the checklist, not arrayItens.
        return arrayItensCheckList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayItensCheckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new CheckBox is built for every call and convertView is ignored, so each box's
        // listener belongs only to this position.
        final CheckBox cbItemChecklist = new CheckBox(context);

        if(arrayItensCheckList.get(position).isChecado()) {
            cbItemChecklist.setChecked(true);
        } else {
            cbItemChecklist.setChecked(false);
        }

        cbItemChecklist.setText(arrayItensCheckList.get(position).getDescricaoItemCheckList());

        cbItemChecklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box state is copied into the model; unchecking also resets the text color to
                // black.
                if(cbItemChecklist.isChecked()) {
                    arrayItensCheckList.get(position).setChecado(true);
                } else {
                    arrayItensCheckList.get(position).setChecado(false);
                    cbItemChecklist.setTextColor(Color.BLACK);
                }
            }
        });

        // The change listener is already attached at this point. Any item whose code appears in
        // arrayItens is therefore also written back to the model as checked, not only drawn
        // checked, the first time its row is shown for the current list.
        for (int i = 0; i < arrayItens.size(); i++) {
            // The && order means add runs only on a code match; e.g. with codes ["A7"] and
            // position 2 holding "A7", the first draw adds 2 and checks the box, while later draws
            // get false from add and show the model's flag.
            if(arrayItens.get(i).equals(arrayItensCheckList.get(position).getCodigoItemChecklist())
                    && posicoesPreMarcadas.add(position)) {
                cbItemChecklist.setChecked(true);
            }
        }

        return cbItemChecklist;
    }
}
