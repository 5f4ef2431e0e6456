package linx.lib.model.checkin;

/** An item of a plain checklist, ticked or not. */
public class ItemChecklist {

    private String descricaoItemChecklist;
    private boolean checked;

    public String getDescricaoItemChecklist() {
        return descricaoItemChecklist;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
