/*
 * Describes one menu entry: an MFMenuType constant, a title, an icon drawable and a hasNew flag.
 * The enum pairs each constant with an int code. The object itself is a mutable holder whose
 * constructor takes all four values at once.
 */
package com.evvetro.models.app;

import android.graphics.drawable.Drawable;

public class MenuElement
{
    /* ENUMERATIONS */

    public enum MFMenuType
    {
        /**
         * The codes run from 0 to 18 in declaration order, so each value currently equals
         * ordinal(). getValue returns the explicit code, not ordinal(), so reordering the
         * constants leaves their codes intact.
         */
        MFMenuTypeDocumentiEmessiFatture(0),
        MFMenuTypeDocumentiEmessiRicevute(1),
        MFMenuTypeDocumentiEmessiNoteDiCredito(2),
        MFMenuTypeDocumentiEmessiProforma(3),
        MFMenuTypeDocumentiEmessiDTT(4),
        MFMenuTypeDocumentiRicevutiFatture(5),
        MFMenuTypeDocumentiRicevutiNoteDiCredito(6),
        MFMenuTypeAnagraficheClienti(7),
        MFMenuTypeAnagraficheProdotti(8),
        MFMenuTypeAnagraficheBanche(9),
        MFMenuTypeStrumentiArchivioDocumenti(10),
        MFMenuTypeStrumentiStorico(11),
        MFMenuTypeRiepilogoSituazione(12),
        MFMenuTypeRiepilogoIva(13),
        MFMenuTypeLogout(14),
        MFMenuTypeNone(15),
        MFMenuTypeWall(16),
        MFMenuTypeDocumentiEmessiPreventivi(17),
        MFMenuTypeDocumentiEmessiFatturePA(18);

        int value;
        MFMenuType(int v) { value = v; }

        public int getValue() {
            return value;
        }
    }

    private String title;
    private Drawable icon;
    private MFMenuType id;
    private boolean hasNew;

    /**
     * The argument order is id, title, icon, hasNew, which differs from the field order. Nothing
     * is checked, so a null title or icon is kept as given.
     */
    public MenuElement(MFMenuType id, String title, Drawable icon, boolean hasNew)
    {
        this.title      = title;
        this.icon       = icon;
        this.id         = id;
        this.hasNew     = hasNew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public MFMenuType getId() {
        return id;
    }

    public void setId(MFMenuType id) {
        this.id = id;
    }

    /**
     * This getter is named hasNew rather than following the usual is/get prefix.
     */
    public boolean hasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
