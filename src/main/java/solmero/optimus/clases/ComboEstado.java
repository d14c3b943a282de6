/*
 * toString returns text because an ArrayAdapter shows each item's toString, so a spinner displays
 * the text while the caller reads getId from the selected item.
 */
package solmero.optimus.clases;

/**
 * A spinner entry: the id is what gets stored, the text is what is shown.
 */
public class ComboEstado {

    private final String id;
    private final String text;

    public ComboEstado(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
