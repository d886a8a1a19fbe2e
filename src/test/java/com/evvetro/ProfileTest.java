/*
 * Checks how a profile response is turned into the current user that other code reads: home
 * currency, country, VAT rates, fiscal regimes and the list of document types. The defaults come
 * from the IsDefault flags, not from the position of an entry in its list.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;

import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The user that every job reads: rates, regimes, defaults and document types from the profile. */
public class ProfileTest extends AppTest {

    @Test
    public void profileGivesRatesRegimesDefaultsAndDocumentTypes() throws Exception {
        JSONObject profile = new JSONObject("{ResultData:{CompanyData:{LegalAddress:{Country:'IT'}},Settings:{"
                + "HomeCurrency:'EUR',InvoiceNumberingMode:'Automatic',AvailableInvoiceTypes:['Invoice','Estimate'],"
                + "VatRates:[{Code:'IVA10',Rate:10,IsDefault:false},{Code:'IVA22',Rate:22,IsDefault:true}],"
                + "FiscalRegimes:[{Code:1,Name:'Ordinario',IsDefault:false},{Code:3,Name:'Professionisti',IsDefault:true}]}}}");
        // Builds the current user from the JSON, with the values nested under ResultData.
        UserHelper.getInstance().prepareUserWithValues(profile);
        MFUser user = UserHelper.getInstance().getCurrentUser();
        assertEquals("EUR", user.getUserHomeCurrency());
        assertEquals("IT", user.getUserCountryCode());
        assertEquals(2, user.getUserVatRates().size());
        // IVA22 is second in the list but is the one flagged default.
        assertEquals("IVA22", user.getDefaultVatRate().getCode());
        assertEquals(22d, user.getDefaultVatRate().getRate(), 0);
        // The lookup ignores case, so "iva10" finds IVA10.
        assertEquals(10d, user.findVatRate("iva10").getRate(), 0);
        assertEquals(3, user.getDefaultFiscalRegime().getCode());
        assertEquals(Arrays.asList("Invoice", "Estimate"), user.getUserDocuments());
    }
}
