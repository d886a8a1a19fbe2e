package com.evvetro;

import com.evvetro.fragments.phone.ProformaPhoneFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Proformas: list, phone detail, and the tablet editor. */
public class ProformasTest extends IssuedDocsTest {
    String kind() {
        return "proforma";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiProforma;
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
        phoneDetailAndPdf(ProformaPhoneFragment.class);
    }
}
