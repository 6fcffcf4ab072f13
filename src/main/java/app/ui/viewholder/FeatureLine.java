package app.ui.viewholder;

/*
  A feature text split into label and value
 */
public final class FeatureLine {
    public final String label; // features label
    public final String value; // features value
    public final int type;

    public FeatureLine(int type, String label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        // Only type 1 formats as "label(value)", and other types fall back to the default object
        // text.
        return type != 1 ? super.toString() :
                label + "(" + value + ")";
    }
}
