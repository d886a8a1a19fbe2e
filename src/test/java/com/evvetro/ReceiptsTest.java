package com.evvetro;

import com.evvetro.fragments.phone.ReceiptPhoneFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Receipts: list, phone detail, and the tablet editor. */
public class ReceiptsTest extends IssuedDocsTest {
    String kind() {
        return "receipt";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiRicevute;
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
        listPagesAndFilters(true);
    }

    @Test
    public void phoneDetailAndPdf() throws Exception {
        phoneDetailAndPdf(ReceiptPhoneFragment.class);
    }
}
