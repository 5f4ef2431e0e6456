package br.renvitro.linx.checkin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The header row of a board page: the page's slot times. The first entry is the "timeline" marker
 * that sits above the consultores' name column and is shown blank.
 */
public class TimelineAdapter extends BaseAdapter {

    private static final String MARCADOR = "timeline";

    private final Context context;
    private final List<String> timeline;

    public TimelineAdapter(Context context, List<String> timeline) {
        this.context = context;
        this.timeline = timeline;
    }

    @Override
    public int getCount() {
        return timeline.size();
    }

    @Override
    public Object getItem(int position) {
        return timeline.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView tv = view instanceof TextView ? (TextView) view : new TextView(context);
        String horario = timeline.get(position);
        tv.setText(MARCADOR.equals(horario) ? "" : horario);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        return tv;
    }
}
