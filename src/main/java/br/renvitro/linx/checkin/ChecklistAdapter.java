/*
 * List adapter that shows each checklist item as a plain CheckBox and writes the user's taps back
 * into the item objects. The list given to the constructor therefore holds the checked state. Rows
 * are recycled through a holder kept in the view's tag.
 */
package br.renvitro.linx.checkin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import linx.lib.model.checkin.ItemChecklist;

public class ChecklistAdapter extends BaseAdapter {
    private Context context;
    private List<ItemChecklist> itensChecklist;

    public ChecklistAdapter(Context context, List<ItemChecklist> itensChecklist) {
        this.context = context;
        this.itensChecklist = itensChecklist;
    }

    @Override
    public int getCount() {
        return itensChecklist.size();
    }

    @Override
    public Object getItem(int pos) {
        return itensChecklist.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, so ids change whenever items are inserted or removed.
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
    	ViewHolder holder;
    	if (v == null) {
            CheckBox cb = (CheckBox) new CheckBox(this.context);
			holder = new ViewHolder();
			holder.cbItemChecklist = cb;
			v = holder.cbItemChecklist;
			v.setTag(holder);
    	} else {
    		holder = (ViewHolder) v.getTag();
    	}

    	final ItemChecklist itemChecklist = this.itensChecklist.get(pos);
		holder.cbItemChecklist.setText(itemChecklist.getDescricaoItemChecklist());
		holder.cbItemChecklist.setChecked(itemChecklist.isChecked());
		// The listener is set again on every bind, so a recycled CheckBox toggles the item now
		// shown in this row and not the one it showed before.
		holder.cbItemChecklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the model to match the CheckBox, which has already toggled its own display
				// on the click.
				if (itemChecklist.isChecked()) {
					itemChecklist.setChecked(false);
				} else {
					itemChecklist.setChecked(true);
				}
			}
		});
		return v;
    }
    
    private class ViewHolder {
    	public CheckBox cbItemChecklist;
    }
}
