package com.evvetro;

import com.evvetro.fragments.phone.CreditnotePhoneFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Credit notes: list, phone detail, and the tablet editor. */
public class CreditnotesTest extends IssuedDocsTest {
    String kind() {
        return "creditnote";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiNoteDiCredito;
    }

    boolean listHasAdd() {
        return false;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreateEditDelete() throws Exception {
        createEditDelete();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletChecksAndApiError() throws Exception {
        checksAndApiError();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listPagesAndFilters() throws Exception {
        listPagesAndFilters(false);
    }

    @Test
    public void phoneDetailAndPdf() throws Exception {
        phoneDetailAndPdf(CreditnotePhoneFragment.class);
    }
}
