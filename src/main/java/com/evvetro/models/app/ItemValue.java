package com.evvetro.models.app;

/**
 * One child row of the phone detail lists (DocumentPhoneAdapter): a label and its value, both
 * display strings. Subclasses carry the rows that need their own layout; the adapter picks the
 * layout by the subclass.
 */
public class ItemValue
{
    private String name;
    private String value;

    public ItemValue() {
    }

    public ItemValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
