/*
 * Holds the data of one received credit note: id, export template id, code strings, issue date,
 * notes, totals, product items, two currencies with an exchange rate, buyer and seller contacts,
 * and fiscal parameters. Instances are built from JSON by Gson, whose @SerializedName keys such as
 * "ID" or "DocumentCode" map onto the fields. They are carried between Android components by
 * MFReceivedCreditnote$$Parcelable, which reads values through the @ParcelProperty getters and
 * writes them back straight into the fields by name. The class adds no validation: every setter
 * stores its argument as given and every getter returns the stored value or reference.
 */
package com.evvetro.models.platform;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.DateDeserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Basic model for received credit note
 */
@Parcel
public class MFReceivedCreditnote extends MFBaseModel
{

  /**
   * Credit note id
   */
  @SerializedName("ID")
  private int id;

  /**
   * Export template id
   */
  @SerializedName("ExportTemplateID")
  private long exportTemplateID;

  /**
   * Creditnote code
   */
  @SerializedName("Code")
  private String code;

  /**
   * Code document type
   */
  @SerializedName("DocumentCode")
  private String codeDocument;

  /**
   * Creditnote issue date
   */
  @SerializedName("IssueDate")
  private Date issueDate;

  /**
   * Creditnote notes
   */
  @SerializedName("Notes")
  private String notes;

  /**
   * Creditnote totals
   */
  @SerializedName("Totals")
  private MFTotals totals;

  /**
   * Creditnote items
   */
  @SerializedName("Items")
  private List<MFProduct> items;

  /**
   * Creditnote currency
   */
  @SerializedName("Currency")
  private MFCurrency currency;

  /**
   * Creditnote exchange currency
   */
  @SerializedName("ExchangeCurrency")
  private MFCurrency exchangeCurrency;

  /**
   * Buyer data
   */
  @SerializedName("Buyer")
  private MFDocumentContact buyer;

  /**
   * Seller data
   */
  @SerializedName("Seller")
  private MFDocumentContact seller;

  /**
   * Exchange rate from base currency
   */
  @SerializedName("ExchangeRate")
  private double exchangeRate;

  /**
   * Fiscal parameters
   */
  @SerializedName("FiscalParameters")
  private MFFiscalParameters fiscalParameters;

  /**
   * Needed by the parcel wrapper, which creates an empty note with this constructor and then fills
   * each field.
   */
  public MFReceivedCreditnote()
  {
  }

  /**
   * Sets only nine fields; currency, exchangeCurrency, buyer, seller and fiscalParameters stay
   * null until their setters are called.
   */
  public MFReceivedCreditnote(int id, long exportTemplateID, String code, String codeDocument, Date issueDate, String
          notes, MFTotals totals, List<MFProduct> items, double exchangeRate)
  {
    this.id = id;
    this.exportTemplateID = exportTemplateID;
    this.code = code;
    this.codeDocument = codeDocument;
    this.issueDate = issueDate;
    this.notes = notes;
    this.totals = totals;
    this.items = items;
    this.exchangeRate = exchangeRate;
  }

  @ParcelProperty("id")
  public int getId()
  {
    return id;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  @ParcelProperty("exportTemplateID")
  public long getExportTemplateID()
  {
    return exportTemplateID;
  }

  public void setExportTemplateID(long exportTemplateID)
  {
    this.exportTemplateID = exportTemplateID;
  }

  @ParcelProperty("code")
  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  @ParcelProperty("codeDocument")
  public String getCodeDocument()
  {
    return codeDocument;
  }

  public void setCodeDocument(String codeDocument)
  {
    this.codeDocument = codeDocument;
  }

  @ParcelProperty("issueDate")
  public Date getIssueDate()
  {
    return issueDate;
  }

  public void setIssueDate(Date issueDate)
  {
    this.issueDate = issueDate;
  }

  @ParcelProperty("totals")
  public MFTotals getTotals()
  {
    return totals;
  }

  public void setTotals(MFTotals totals)
  {
    this.totals = totals;
  }

  @ParcelProperty("items")
  public List<MFProduct> getItems()
  {
    // Returns the stored list itself, so changes made through it change this note's items.
    return items;
  }

  public void setItems(List<MFProduct> items)
  {
    this.items = items;
  }

  @ParcelProperty("notes")
  public String getNotes()
  {
    return notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  @ParcelProperty("currency")
  public MFCurrency getCurrency()
  {
    return currency;
  }

  public void setCurrency(MFCurrency currency)
  {
    this.currency = currency;
  }

  @ParcelProperty("exchangeCurrency")
  public MFCurrency getExchangeCurrency()
  {
    return exchangeCurrency;
  }

  public void setExchangeCurrency(MFCurrency exchangeCurrency)
  {
    this.exchangeCurrency = exchangeCurrency;
  }

  @ParcelProperty("buyer")
  public MFDocumentContact getBuyer()
  {
    return buyer;
  }

  public void setBuyer(MFDocumentContact buyer)
  {
    this.buyer = buyer;
  }

  @ParcelProperty("seller")
  public MFDocumentContact getSeller()
  {
    return seller;
  }

  public void setSeller(MFDocumentContact seller)
  {
    this.seller = seller;
  }

  @ParcelProperty("fiscalParameters")
  public MFFiscalParameters getFiscalParameters()
  {
    return fiscalParameters;
  }

  public void setFiscalParameters(MFFiscalParameters fiscalParameters)
  {
    this.fiscalParameters = fiscalParameters;
  }

  @ParcelProperty("exchangeRate")
  public double getExchangeRate()
  {
    return exchangeRate;
  }

  /**
   * Despite the parameter name, this stores the same exchangeRate field read by getExchangeRate
   * and by the parcel wrapper.
   */
  public void setExchangeRate(double currentCurrencyRate)
  {
    this.exchangeRate = currentCurrencyRate;
  }

  /**
   * Creates model instance from JSON object
   *
   * @param jsonObject JSON object representation of model
   * @return Object representation of model
   */
  public static MFReceivedCreditnote createFromJsonObject(JSONObject jsonObject)
  {
    // Builds a new Gson on every call, configured with a date pattern and a DateDeserializer for
    // Date fields such as IssueDate.
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
    Gson gson = gsonBuilder.create();

    // The object is turned back into text and parsed again; JSON keys with no matching
    // @SerializedName field are ignored. A parse error is not caught here and reaches the caller
    // as an unchecked Gson exception, and a null jsonObject throws NullPointerException.
    return gson.fromJson(jsonObject.toString(), MFReceivedCreditnote.class);
  }

  /**
   * Creates model instance list from JSON array
   *
   * @param jsonArray JSON array representation of model list
   * @return List of created objects
   */
  public static List<MFReceivedCreditnote> createListFromJsonArray(JSONArray jsonArray)
  {
    // Returned only when parsing fails, so callers get an empty, modifiable list instead of an
    // exception.
    List<MFReceivedCreditnote> list = new ArrayList<>();

    try
    {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
      Gson gson = gsonBuilder.create();

      // Parses the whole array in one pass; a JSON null element becomes a null entry in the
      // result.
      MFReceivedCreditnote[] currencyRates = gson.fromJson(jsonArray.toString(), MFReceivedCreditnote[].class);
      // Arrays.asList gives a fixed-size view of the parsed array. Adding to or removing from a
      // successful result throws UnsupportedOperationException, while the empty failure result
      // allows both.
      return Arrays.asList(currencyRates);
    }
    catch (Exception ex)
    {
      // Any exception, including malformed JSON, is logged and swallowed so the method can fall
      // through to the empty list.
      Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }

    return list;
  }
}
