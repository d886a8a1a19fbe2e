/*
 * Hosts the signed-in app. Drawer choices become sections through showSection. Taps and row-menu
 * actions from the lists arrive through onItemClick, onSelectModel and onActionForModel. Wall and
 * search rows only name an entity, so resolve turns them into a full model before open or act
 * picks a fragment: it fetches the entity by type and id, or builds an MFFile for files.
 * showSection clears the back stack and replaces the list in R.id.container, while showDetail adds
 * a fragment above the list on the back stack. Deletes and transmits report through reloading,
 * which refreshes the list only when it is still topmost.
 */
package com.evvetro.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.InvoicePaFragment;
import com.evvetro.fragments.NavigationDrawerFragment;
import com.evvetro.fragments.SettingsFragment;
import com.evvetro.fragments.list.*;
import com.evvetro.fragments.phone.*;
import com.evvetro.fragments.tablet.*;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.listeners.OnTitleChangeListener;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.*;
import com.evvetro.services.*;

import java.io.File;

import org.json.JSONObject;

/**
 * The signed-in screen: the navigation drawer, and a container that holds the section's list with
 * the detail or editor opened from it above. Lists are added with their class name as tag, as the
 * editors look them up so.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        MFBaseListFragment.OnFragmentInteractionListener, OnTitleChangeListener, ListMenuListener {

    /**
     * Public pages opened by the drawer's website entries through view(), with no MIME type so the
     * browser is matched by the URI alone.
     */
    public static final String WEB_SITE = "http://www.invoiceapp.example";
    public static final String WEB_APP = "https://app.invoicing.example/";

    /**
     * Passed to editors so they start a new document instead of showing an existing one.
     */
    private static final MFOperationType NEW = MFOperationType.MFOperationTypeNew;

    /**
     * Callback for resolve. It runs at once for models already in hand, or later on the network
     * reply for wall and search rows. Code after a resolve call must not assume the model has
     * arrived.
     */
    private interface ModelListener {
        void onModel(MFBaseModel model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Details and editors lie above the list they come from: they get an opaque background
        // that takes the taps.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // Only fragments in the content container that are not lists and have no
                // background of their own are changed. The false flag given at registration limits
                // this to this activity's own fragments, not their child fragments.
                if (f.getId() == R.id.container && !(f instanceof MFBaseListFragment) && v.getBackground() == null) {
                    v.setBackgroundColor(Color.WHITE);
                    v.setClickable(true);
                }
            }
        }, false);
        setContentView(R.layout.activity_main);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment comes from the layout, so it can only be found after setContentView;
        // setUp binds it to the DrawerLayout.
        drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    private boolean isTablet() {
        // Read from a boolean resource, so the value follows the resource qualifiers matching the
        // device's configuration.
        return getResources().getBoolean(R.bool.is_tablet);
    }

    private void showSection(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping every back-stack entry first removes any details or editors opened above the old
        // list, so the new section starts alone.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The class name is used as tag because the editors find the list by it. Replacing in the
        // same container drops the previous section's fragment.
        fm.beginTransaction().replace(R.id.container, fragment, fragment.getClass().getName()).commit();
    }

    private void showDetail(Fragment fragment) {
        // add rather than replace keeps the list alive underneath, which is why onCreate gives
        // these views an opaque background that takes the taps. The back-stack entry lets Back
        // remove the detail.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    // NavigationDrawerCallbacks

    @Override
    public void onNavigationDrawerItemSelected(int position, MFMenuType id) {
        // Each document or registry menu type opens its list section, Logout ends the session, and
        // any type without a case does nothing.
        switch (id) {
            case MFMenuTypeWall: showSection(WallFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiFatture: showSection(InvoicesFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiRicevute: showSection(ReceiptsFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiNoteDiCredito: showSection(CreditnotesFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiProforma: showSection(ProformasFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiDTT: showSection(DeliverynotesFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiPreventivi: showSection(EstimatesFragment.newInstance()); break;
            case MFMenuTypeDocumentiEmessiFatturePA: showSection(InvoicePaFragment.newInstance()); break;
            case MFMenuTypeDocumentiRicevutiFatture: showSection(ReceivedInvoicesFragment.newInstance()); break;
            case MFMenuTypeDocumentiRicevutiNoteDiCredito: showSection(ReceivedCreditnotesFragment.newInstance()); break;
            case MFMenuTypeAnagraficheClienti: showSection(ContactsFragment.newInstance()); break;
            case MFMenuTypeAnagraficheProdotti: showSection(ProductsFragment.newInstance()); break;
            case MFMenuTypeAnagraficheBanche: showSection(BanksFragment.newInstance()); break;
            case MFMenuTypeStrumentiArchivioDocumenti: showSection(FilesFragment.newInstance()); break;
            case MFMenuTypeLogout: logout(); break;
            default: break;
        }
    }

    @Override
    public void onNavigationDrawerItemSelectedNew(int position, MFMenuType id) {
        // The drawer's "new" button opens an empty editor of that menu type.
        openNew(id);
    }

    @Override
    public void onNavigationDrawerSettingsSelected() {
        showSection(SettingsFragment.newInstance());
    }

    @Override
    public void onNavigationDrawerVisitWebSiteSelected() {
        view(Uri.parse(WEB_SITE), null);
    }

    @Override
    public void onNavigationDrawerVisitWebAppSiteSelected() {
        view(Uri.parse(WEB_APP), null);
    }

    @Override
    public void onNavigationDrawerWallSelected() {
        showSection(WallFragment.newInstance());
    }

    private void view(Uri uri, String type) {
        // A null type leaves matching to the URI alone. The read grant lets the receiving app open
        // content URIs from the FileProvider. When no app can handle the intent, a toast is shown
        // instead of letting the exception escape.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast(getString(R.string.no_app_for_file));
        }
    }

    public void logout() {
        // Clears the token, token type and stored credentials before returning to LoginActivity,
        // so its onCreate finds no saved credentials and does not sign in again by itself.
        UserHelper.getInstance().setCurrentToken(null);
        UserHelper.getInstance().setCurrentTokenType(null);
        UserHelper.getInstance().clearSavedCredentials();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // OnTitleChangeListener

    @Override
    public void onSectionAttached(String title) {
        // The action bar is null when the theme provides none, in which case the title is not
        // shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the tablet editor of the given type, empty.
     */
    public void openNew(MFMenuType type) {
        // Each type with a case gets its editor in NEW mode with no model, except FatturePA, which
        // switches to its section instead. The cast on null chooses the
        // EstimateFragment.newInstance overload that takes an MFEstimate. Types without a case are
        // ignored.
        switch (type) {
            case MFMenuTypeDocumentiEmessiFatture: showDetail(InvoiceV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiRicevute: showDetail(ReceiptV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiNoteDiCredito: showDetail(CreditNoteV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiProforma: showDetail(ProformaV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiDTT: showDetail(DeliveryNoteV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiPreventivi: showDetail(EstimateFragment.newInstance((MFEstimate) null, NEW)); break;
            case MFMenuTypeDocumentiRicevutiFatture: showDetail(ReceivedInvoiceV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiRicevutiNoteDiCredito: showDetail(ReceivedCreditNoteV2Fragment.newInstance(null, NEW)); break;
            case MFMenuTypeAnagraficheClienti: showDetail(ContactFragment.newInstance(null, NEW)); break;
            case MFMenuTypeAnagraficheProdotti: showDetail(ProductFragment.newInstance(null, NEW)); break;
            case MFMenuTypeAnagraficheBanche: showDetail(BankFragment.newInstance(null, NEW)); break;
            case MFMenuTypeDocumentiEmessiFatturePA: showSection(InvoicePaFragment.newInstance()); break;
            default: break;
        }
    }

    /**
     * Downloads the file into the files folder, then hands it to the app that views its type.
     */
    public void openFile(final MFFile file) {
        // A null file, for example from pdfOf on a document with no PDF, only shows the error
        // toast.
        if (file == null) {
            toast(getString(R.string.file_error));
            return;
        }
        // The server file name is preferred. Without one the id becomes the name, so id 42 is
        // saved as "42" in the files folder.
        String name = file.getFilename() != null ? file.getFilename() : String.valueOf(file.getId());
        File destination = new File(FileSystemHelper.getInstance().getFilesFolder(), name);
        ApiFilesServices.getInstance().getFile(String.valueOf(file.getId()), destination.getAbsolutePath(), new Response.Listener<String>() {
            @Override
            public void onResponse(String path) {
                // The listener receives the saved path. It is wrapped in a content URI whose
                // authority is the package name plus ".files", which must match the FileProvider
                // declared for the app. The file is then opened with its own content type.
                view(FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".files", new File(path)), file.getContentType());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast(getString(R.string.file_error));
            }
        });
    }

    // The entity type and id of a row: wall and search rows name them, models are them.

    private static String typeOf(MFBaseModel model) {
        // Wall and search rows carry the entity type as a string, and each model class maps to the
        // matching MFActivity constant. Any other model gives an empty string, which matches no
        // branch in delete, so no request is sent.
        if (model instanceof MFActivity) return ((MFActivity) model).getEntityType();
        if (model instanceof MFSearchResult) return ((MFSearchResult) model).getEntityType();
        if (model instanceof MFInvoice) return MFActivity.ENTITY_TYPE_INVOICE;
        if (model instanceof MFReceipt) return MFActivity.ENTITY_TYPE_RECEIPT;
        if (model instanceof MFCreditnote) return MFActivity.ENTITY_TYPE_CREDIT_NOTE;
        if (model instanceof MFProforma) return MFActivity.ENTITY_TYPE_PROFORM;
        if (model instanceof MFDeliverynote) return MFActivity.ENTITY_TYPE_DELIVERY_NOTE;
        if (model instanceof MFEstimate) return MFActivity.ENTITY_TYPE_ESTIMATE;
        if (model instanceof MFReceivedInvoice) return MFActivity.ENTITY_TYPE_RECEIVED_INVOICE;
        if (model instanceof MFReceivedCreditnote) return MFActivity.ENTITY_TYPE_RECEIVED_CREDIT_NOTE;
        if (model instanceof MFContact) return MFActivity.ENTITY_TYPE_CONTACT;
        if (model instanceof MFProduct) return MFActivity.ENTITY_TYPE_PRODUCT;
        if (model instanceof MFBank) return MFActivity.ENTITY_TYPE_BANK;
        if (model instanceof MFFile) return MFActivity.ENTITY_TYPE_FILE;
        return "";
    }

    private static long idOf(MFBaseModel model) {
        // Checks classes in the same order as typeOf, and any other model gives 0. The result is a
        // long; most callers narrow it to int.
        if (model instanceof MFActivity) return ((MFActivity) model).getObjectID();
        if (model instanceof MFSearchResult) return ((MFSearchResult) model).getObjectID();
        if (model instanceof MFInvoice) return ((MFInvoice) model).getId();
        if (model instanceof MFReceipt) return ((MFReceipt) model).getId();
        if (model instanceof MFCreditnote) return ((MFCreditnote) model).getId();
        if (model instanceof MFProforma) return ((MFProforma) model).getId();
        if (model instanceof MFDeliverynote) return ((MFDeliverynote) model).getId();
        if (model instanceof MFEstimate) return ((MFEstimate) model).getId();
        if (model instanceof MFReceivedInvoice) return ((MFReceivedInvoice) model).getId();
        if (model instanceof MFReceivedCreditnote) return ((MFReceivedCreditnote) model).getId();
        if (model instanceof MFContact) return ((MFContact) model).getId();
        if (model instanceof MFProduct) return ((MFProduct) model).getId();
        if (model instanceof MFBank) return ((MFBank) model).getId();
        if (model instanceof MFFile) return ((MFFile) model).getId();
        return 0;
    }

    /**
     * Gives the model itself, or for a wall or search row the entity it names, fetched by id.
     */
    private void resolve(final MFBaseModel model, final ModelListener listener) {
        // Models that are already full entities reach the listener at once, on the caller's
        // thread.
        if (!(model instanceof MFActivity) && !(model instanceof MFSearchResult)) {
            listener.onModel(model);
            return;
        }
        final String type = typeOf(model);
        // Narrowed to int for the fetch services; an id above Integer.MAX_VALUE would wrap.
        final int id = (int) idOf(model);
        if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_FILE)) {
            // A file row already names what openFile needs: the id to download and the file name.
            listener.onModel(new MFFile(id, null, model instanceof MFActivity ? ((MFActivity) model).getProperties().getFilename()
                    : ((MFSearchResult) model).getProperties().getFilename(), 0, null));
            return;
        }
        VolleyJSONObjectResponseListener fetched = new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The entity sits under "ResultData". A reply without it ends in the load_error
                // toast and the listener is never called. This includes the empty object fed in
                // below for unknown types.
                JSONObject data = response.optJSONObject("ResultData");
                MFBaseModel entity = null;
                if (data == null) {
                    toast(getString(R.string.load_error));
                    return;
                }
                // Parsing uses the same type string that chose the request, so the entity class
                // matches the service it was fetched from.
                if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_INVOICE)) entity = MFInvoice.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIPT)) entity = MFReceipt.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CREDIT_NOTE)) entity = MFCreditnote.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PROFORM)) entity = MFProforma.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_DELIVERY_NOTE)) entity = MFDeliverynote.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_ESTIMATE)) entity = MFEstimate.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_INVOICE)) entity = MFReceivedInvoice.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_CREDIT_NOTE)) entity = MFReceivedCreditnote.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CONTACT)) entity = MFContact.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PRODUCT)) entity = MFProduct.createFromJsonObject(data);
                else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_BANK)) entity = MFBank.createFromJsonObject(data);
                // Only a parsed entity reaches the listener; otherwise the user sees load_error.
                if (entity != null) {
                    listener.onModel(entity);
                } else {
                    toast(getString(R.string.load_error));
                }
            }

            @Override
            public void onError(VolleyError error) {
                toast(getString(R.string.load_error));
            }
        };
        // Types are matched case-insensitively. An unknown type sends no request; an empty reply
        // is fed to the listener instead, which reports load_error.
        if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_INVOICE)) ApiInvoicesServices.getInstance().getInvoice(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIPT)) ApiReceiptsServices.getInstance().getReceipt(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CREDIT_NOTE)) ApiCreditnotesServices.getInstance().getCreditnote(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PROFORM)) ApiProformaServices.getInstance().getProforma(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_DELIVERY_NOTE)) ApiDeliverynotesServices.getInstance().getDeliverynote(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_ESTIMATE)) ApiEstimatesServices.getInstance().getEstimate(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_INVOICE)) ApiReceivedInvoicesServices.getInstance().getInvoice(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_CREDIT_NOTE)) ApiReceivedCreditnotesServices.getInstance().getReceivedCreditnote(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CONTACT)) ApiContactsServices.getInstance().getContact(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PRODUCT)) ApiProductsServices.getInstance().getProduct(id, fetched);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_BANK)) ApiBanksServices.getInstance().getBank(id, fetched);
        else fetched.onSuccess(new JSONObject());
    }

    // OnFragmentInteractionListener

    @Override
    public void onSelectModel(MFBaseModel model) {
        // Resolution may finish later, so open runs inside the callback rather than after resolve
        // returns.
        resolve(model, new ModelListener() {
            @Override
            public void onModel(MFBaseModel model) {
                open(model);
            }
        });
    }

    /**
     * Opens the phone detail or, on tablets, the editor of the model's type to view it.
     */
    private void open(MFBaseModel m) {
        // Tablets get the type's editor in view mode, phones the type's phone fragment. For
        // example, an MFContact on a phone becomes ContactPhoneFragment.
        boolean tablet = isTablet();
        MFOperationType view = MFOperationType.MFOperationTypeView;
        Fragment f = null;
        if (m instanceof MFInvoice) f = tablet ? InvoiceV2Fragment.newInstance((MFInvoice) m, view) : InvoicePhoneFragment.newInstance((MFInvoice) m);
        else if (m instanceof MFReceipt) f = tablet ? ReceiptV2Fragment.newInstance((MFReceipt) m, view) : ReceiptPhoneFragment.newInstance((MFReceipt) m);
        else if (m instanceof MFCreditnote) f = tablet ? CreditNoteV2Fragment.newInstance((MFCreditnote) m, view) : CreditnotePhoneFragment.newInstance((MFCreditnote) m);
        else if (m instanceof MFProforma) f = tablet ? ProformaV2Fragment.newInstance((MFProforma) m, view) : ProformaPhoneFragment.newInstance((MFProforma) m);
        else if (m instanceof MFDeliverynote) f = tablet ? DeliveryNoteV2Fragment.newInstance((MFDeliverynote) m, view) : DeliverynotePhoneFragment.newInstance((MFDeliverynote) m);
        else if (m instanceof MFEstimate) f = tablet ? EstimateFragment.newInstance((MFEstimate) m, view) : EstimatePhoneFragment.newInstance((MFEstimate) m);
        else if (m instanceof MFReceivedInvoice) f = tablet ? ReceivedInvoiceV2Fragment.newInstance((MFReceivedInvoice) m, view) : ReceivedInvoicePhoneFragment.newInstance((MFReceivedInvoice) m);
        else if (m instanceof MFReceivedCreditnote) f = tablet ? ReceivedCreditNoteV2Fragment.newInstance((MFReceivedCreditnote) m, view) : ReceivedCreditnotePhoneFragment.newInstance((MFReceivedCreditnote) m);
        else if (m instanceof MFContact) f = tablet ? ContactFragment.newInstance((MFContact) m, view) : ContactPhoneFragment.newInstance((MFContact) m);
        else if (m instanceof MFProduct) f = tablet ? ProductFragment.newInstance((MFProduct) m, view) : ProductPhoneFragment.newInstance((MFProduct) m);
        else if (m instanceof MFBank) f = tablet ? BankFragment.newInstance((MFBank) m, view) : BankPhoneFragment.newInstance((MFBank) m);
        // Files have no detail fragment, so they are downloaded and handed to a viewer. A model
        // matching none of these classes does nothing.
        if (f != null) showDetail(f);
        else if (m instanceof MFFile) openFile((MFFile) m);
    }

    @Override
    public void onActionForModel(final MFMenuOperationType operation, final MFBaseModel model) {
        // Delete and transmit need only the type and id, so they skip resolve and work straight
        // from wall or search rows. Transmit is sent to the invoice service whatever the model's
        // type. Every other operation needs the full entity first.
        if (operation == MFMenuOperationType.MFMenuOperationTypeDelete) {
            confirmDelete(typeOf(model), idOf(model));
        } else if (operation == MFMenuOperationType.MFMenuOperationTypeTransmit) {
            ApiInvoicesServices.getInstance().transmitInvoice((int) idOf(model), reloading(R.string.transmit_success));
        } else {
            resolve(model, new ModelListener() {
                @Override
                public void onModel(MFBaseModel m) {
                    act(operation, m);
                }
            });
        }
    }

    /**
     * Copy, convert, PDF and message on the entity itself.
     */
    private void act(MFMenuOperationType operation, MFBaseModel m) {
        // Copy opens the source's own editor in NEW mode, prefilled from it. The conversion cases
        // open a new target document built from the source passed as the third argument. A model
        // type not listed under a case does nothing.
        switch (operation) {
            case MFMenuOperationTypeCopy:
                if (m instanceof MFInvoice) showDetail(InvoiceV2Fragment.newInstance((MFInvoice) m, NEW));
                else if (m instanceof MFReceipt) showDetail(ReceiptV2Fragment.newInstance((MFReceipt) m, NEW));
                else if (m instanceof MFCreditnote) showDetail(CreditNoteV2Fragment.newInstance((MFCreditnote) m, NEW));
                else if (m instanceof MFProforma) showDetail(ProformaV2Fragment.newInstance((MFProforma) m, NEW));
                else if (m instanceof MFDeliverynote) showDetail(DeliveryNoteV2Fragment.newInstance((MFDeliverynote) m, NEW));
                else if (m instanceof MFEstimate) showDetail(EstimateFragment.newInstance((MFEstimate) m, NEW));
                else if (m instanceof MFReceivedInvoice) showDetail(ReceivedInvoiceV2Fragment.newInstance((MFReceivedInvoice) m, NEW));
                else if (m instanceof MFReceivedCreditnote) showDetail(ReceivedCreditNoteV2Fragment.newInstance((MFReceivedCreditnote) m, NEW));
                break;
            case MFMenuOperationTypeInvoice:
                if (m instanceof MFEstimate) showDetail(InvoiceV2Fragment.newInstance(null, NEW, (MFEstimate) m));
                else if (m instanceof MFProforma) showDetail(InvoiceV2Fragment.newInstance(null, NEW, (MFProforma) m));
                else if (m instanceof MFDeliverynote) showDetail(InvoiceV2Fragment.newInstance(null, NEW, (MFDeliverynote) m));
                else if (m instanceof MFContact) showDetail(InvoiceV2Fragment.newInstance(null, NEW, (MFContact) m));
                break;
            case MFMenuOperationTypeReceipt:
                if (m instanceof MFEstimate) showDetail(ReceiptV2Fragment.newInstance(null, NEW, (MFEstimate) m));
                else if (m instanceof MFContact) showDetail(ReceiptV2Fragment.newInstance(null, NEW, (MFContact) m));
                break;
            case MFMenuOperationTypeProforma:
                if (m instanceof MFEstimate) showDetail(ProformaV2Fragment.newInstance(null, NEW, (MFEstimate) m));
                else if (m instanceof MFContact) showDetail(ProformaV2Fragment.newInstance(null, NEW, (MFContact) m));
                break;
            case MFMenuOperationTypeDeliveryNote:
                if (m instanceof MFEstimate) showDetail(DeliveryNoteV2Fragment.newInstance(null, NEW, (MFEstimate) m));
                else if (m instanceof MFContact) showDetail(DeliveryNoteV2Fragment.newInstance(null, NEW, (MFContact) m));
                break;
            case MFMenuOperationTypeCreditnote:
                if (m instanceof MFInvoice) showDetail(CreditNoteV2Fragment.newInstance(null, NEW, (MFInvoice) m));
                else if (m instanceof MFContact) showDetail(CreditNoteV2Fragment.newInstance(null, NEW, (MFContact) m));
                break;
            case MFMenuOperationTypeEstimate:
                if (m instanceof MFContact) showDetail(EstimateFragment.newInstance(null, NEW, (MFContact) m));
                break;
            // All three open the document's PDF, or the file itself for MFFile rows. Contacts,
            // products and banks give null, so openFile shows file_error.
            case MFMenuOperationTypePrintPDF:
            case MFMenuOperationTypeDownload:
            case MFMenuOperationTypeVewFile:
                openFile(pdfOf(m));
                break;
            case MFMenuOperationTypeMessage:
                if (m instanceof MFContact) {
                    // ACTION_SENDTO with a mailto URI addressed to the contact. If no app can
                    // handle it, a toast is shown.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", ((MFContact) m).getEmail(), null));
                    try {
                        startActivity(mail);
                    } catch (ActivityNotFoundException e) {
                        toast(getString(R.string.no_app_for_file));
                    }
                }
                break;
            default:
                break;
        }
    }

    private static MFFile pdfOf(MFBaseModel m) {
        // MFFile is checked first, so file rows that resolve passed through open themselves.
        if (m instanceof MFFile) return (MFFile) m;
        if (m instanceof MFInvoice) return ((MFInvoice) m).getPdf();
        if (m instanceof MFReceipt) return ((MFReceipt) m).getPdf();
        if (m instanceof MFCreditnote) return ((MFCreditnote) m).getPdf();
        if (m instanceof MFProforma) return ((MFProforma) m).getPdf();
        if (m instanceof MFDeliverynote) return ((MFDeliverynote) m).getPdf();
        if (m instanceof MFEstimate) return ((MFEstimate) m).getPdf();
        return null;
    }

    /**
     * A listener that reports the result and reloads the list on show.
     */
    private VolleyJSONObjectResponseListener reloading(final int success) {
        // The list is looked up when the reply arrives. If a detail has been added above it by
        // then, findFragmentById returns that detail and no reload happens.
        return new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                toast(getString(success));
                Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
                if (list instanceof MFBaseListFragment) {
                    ((MFBaseListFragment) list).reloadData();
                }
            }

            @Override
            public void onError(VolleyError error) {
                toast(getString(R.string.operation_error));
            }
        };
    }

    private void confirmDelete(final String type, final long id) {
        // Nothing is sent until the user confirms; the No button only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_confirm)
                .setNegativeButton(R.string.lbl_no, null)
                .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(type, id);
                    }
                }).show();
    }

    private void delete(String type, long id) {
        VolleyJSONObjectResponseListener done = reloading(R.string.delete_success);
        // Most services take this int copy, while contacts and files receive the long id
        // unchanged. A type matching no branch sends nothing and shows no toast.
        int i = (int) id;
        if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_INVOICE)) ApiInvoicesServices.getInstance().deleteInvoice(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIPT)) ApiReceiptsServices.getInstance().deleteReceipt(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CREDIT_NOTE)) ApiCreditnotesServices.getInstance().deleteCreditnote(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PROFORM)) ApiProformaServices.getInstance().deleteProforma(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_DELIVERY_NOTE)) ApiDeliverynotesServices.getInstance().deleteDeliverynote(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_ESTIMATE)) ApiEstimatesServices.getInstance().deleteEstimate(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_INVOICE)) ApiReceivedInvoicesServices.getInstance().deleteInvoice(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_RECEIVED_CREDIT_NOTE)) ApiReceivedCreditnotesServices.getInstance().deleteReceivedCreditnote(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_CONTACT)) ApiContactsServices.getInstance().deleteContact(id, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_PRODUCT)) ApiProductsServices.getInstance().deleteProduct(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_BANK)) ApiBanksServices.getInstance().deleteBank(i, done);
        else if (type.equalsIgnoreCase(MFActivity.ENTITY_TYPE_FILE)) ApiFilesStorageServices.getInstance().deleteFile(id, done);
    }

    // ListMenuListener: the list adapters report taps and their row menu here.

    private MFBaseListFragment currentList() {
        // Only the topmost fragment in the container counts. With a detail open above the list
        // this returns null, and row-menu taps are ignored.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof MFBaseListFragment ? (MFBaseListFragment) f : null;
    }

    @Override
    public void onItemClick(MFBaseModel item) {
        // Row taps take the same resolve-and-open path as selections reported by the list
        // fragment.
        onSelectModel(item);
    }

    @Override
    public void onMenuClickOpenModel(MFBaseModel item) {
        // Showing and hiding a row's menu is left to the list that owns the row.
        if (currentList() != null) currentList().showMenuForModel(item);
    }

    @Override
    public void onMenuClickCloseModel(MFBaseModel item) {
        if (currentList() != null) currentList().hideMenuForModel(item);
    }
}
