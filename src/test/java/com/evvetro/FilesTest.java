/*
 * Tests the document archive. Invoices created through the app's service each bring a PDF. The
 * tablet archive must list them with their size, and opening one downloads it into the files
 * folder and starts a PDF viewer. Deleting one from its row menu removes it from the list. served
 * fetches the same file straight from the API, so the downloaded copy can be checked byte for
 * byte. A second test shows that images are loaded once and then served from the images folder.
 */
package com.evvetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.evvetro.activities.MainActivity;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFFile;
import com.evvetro.services.ApiInvoicesServices;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The document archive: the documents' PDFs listed, opened (downloaded, then viewed) and deleted. */
public class FilesTest extends AppTest {

    /** Creates an invoice through the app's service and gives its PDF. */
    static JSONObject invoicePdf(String buyer) throws Exception {
        // The invoice has one item so the created document comes back with a PDF object, which is
        // what this returns; its Filename, ID and PublicID feed the checks.
        return seed(ApiInvoicesServices.getInstance()::createInvoice, "{Buyer:{CompanyName:'" + buyer + "'},"
                + "Items:[{Description:'Sedia',Quantity:2,PricePerUnit:40,VatRateCode:'IVA22'}]}").optJSONObject("PDF");
    }

    static byte[] served(long id) throws Exception {
        // Asks the API for the file by its ID, authorized with the current user's bearer token;
        // try-with-resources closes the stream after all bytes are read.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/file/" + id).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + UserHelper.getInstance().currentToken());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void archiveListsOpensAndDeletesTheDocumentsPdfs() throws Exception {
        MainActivity main = start();
        JSONObject pdf = invoicePdf("Rossi Srl");
        invoicePdf("Bianchi Srl");
        openSection(main, MFMenuType.MFMenuTypeStrumentiArchivioDocumenti);
        assertEquals(2, list(main).getAdapter().getCount());
        String name = pdf.getString("Filename");
        // The row must show the file's size formatted as "1.3 kB".
        assertTrue(text(row(main, name)).contains("1.3 kB"));

        click(row(main, name), R.id.rowContainer);
        File file = new File(FileSystemHelper.getInstance().getFilesFolder(), name);
        // Opening the row downloads the PDF into the files folder, and its bytes must equal those
        // the API serves.
        assertArrayEquals(served(pdf.getLong("ID")), Files.readAllBytes(file.toPath()));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI for the file under the app's files provider, not a file
        // path.
        assertEquals("content://com.evvetro.files/files/files/" + name, view.getData().toString());

        // Row-menu item 0 deletes the file once the question is confirmed.
        rowMenu(main, name, 0);
        confirm();
        assertEquals(1, list(main).getAdapter().getCount());
    }

    @Test
    public void imagesComeThroughTheImageLoaderAndAreCachedInTheImagesFolder() throws Exception {
        MainActivity main = start();
        JSONObject pdf = invoicePdf("Rossi Srl");
        // An image file: the stand-in renders any stored file's picture by its public id.
        MFFile image = new MFFile(pdf.getLong("ID"), pdf.getString("PublicID"), "logo.png", 100, "image/png");
        ImageView first = new ImageView(main);
        FileSystemHelper.getInstance().loadImage(first, image);
        idle();
        // After pending work runs, the first view has a picture and a non-empty copy is cached
        // under the public ID with a .png extension.
        assertNotNull(first.getDrawable());
        File cached = new File(FileSystemHelper.getInstance().getImagesFolder(), pdf.getString("PublicID") + ".png");
        assertTrue(cached.length() > 0);
        ImageView second = new ImageView(main);
        FileSystemHelper.getInstance().loadImage(second, image);
        // The second load leaves no request pending yet still sets a picture, so it comes from the
        // cached file.
        assertEquals(0, RequestQueue.pending());
        assertNotNull(second.getDrawable());
    }
}
