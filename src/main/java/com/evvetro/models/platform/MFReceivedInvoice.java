/*
 * Holds one received invoice: id, code strings, issue date, notes, totals, product items, two
 * currencies with an exchange rate, payment data, buyer and seller contacts, and fiscal
 * parameters. Gson fills it from JSON using the @SerializedName keys on the fields, through the
 * two static factory methods at the end. MFReceivedInvoice$$Parcelable carries it between Android
 * components, reading through the @ParcelProperty getters and restoring values directly into the
 * fields by name. No method validates or copies anything: setters store their arguments and
 * getters return the stored values.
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
 * Basic model for received invoice
 */
@Parcel
public class MFReceivedInvoice extends MFBaseModel
{
  /**
   * Invoice ID
   */
  @SerializedName("ID")
  private int id;

  /**
   * Invoice number
   */
  @SerializedName("Code")
  private String code;

  /**
   * Document code
   */
  @SerializedName("DocumentCode")
  private String codeDocument;

  /**
   * Invoice issue date
   */
  @SerializedName("IssueDate")
  private Date issueDate;

  /**
   * Invoice notes
   */
  @SerializedName("Notes")
  private String notes;

  /**
   * Invoice totals
   */
  @SerializedName("Totals")
  private MFTotals totals;

  /**
   * Invoice items
   */
  @SerializedName("Items")
  private List<MFProduct> items;

  /**
   * Invoice currency
   */
  @SerializedName("Currency")
  private MFCurrency currency;

  /**
   * Invoice exchange currency
   */
  @SerializedName("ExchangeCurrency")
  private MFCurrency exchangeCurrency;

  /**
   * Invoice payment data
   */
  @SerializedName("PaymentsData")
  private MFPaymentsData paymentsData;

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
   * The parcel wrapper relies on this constructor to create a blank invoice before assigning each
   * field.
   */
  public MFReceivedInvoice()
  {
  }

  /**
   * Sets all fourteen fields. exchangeRate comes second, right after id, and both currencies are
   * the same type, as are buyer and seller, so swapped arguments compile without complaint.
   */
  public MFReceivedInvoice(int id, double exchangeRate, String code, String codeDocument, Date issueDate, String notes,
                           MFTotals totals,
                           List<MFProduct> items, MFCurrency currency,
                           MFCurrency exchangeCurrency, MFPaymentsData paymentsData, MFDocumentContact buyer, MFDocumentContact seller, MFFiscalParameters fiscalParameters)
  {
    this.id = id;
    this.exchangeRate = exchangeRate;
    this.code = code;
    this.codeDocument = codeDocument;
    this.issueDate = issueDate;
    this.notes = notes;
    this.totals = totals;
    this.items = items;
    this.currency = currency;
    this.exchangeCurrency = exchangeCurrency;
    this.paymentsData = paymentsData;
    this.buyer = buyer;
    this.seller = seller;
    this.fiscalParameters = fiscalParameters;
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

  @ParcelProperty("exchangeRate")
  public double getExchangeRate()
  {
    return exchangeRate;
  }

  public void setExchangeRate(double exchangeRate)
  {
    this.exchangeRate = exchangeRate;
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

  @ParcelProperty("issueDate")
  public Date getIssueDate()
  {
    return issueDate;
  }

  public void setIssueDate(Date issueDate)
  {
    this.issueDate = issueDate;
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
    // Returns the stored list itself, so callers that modify it modify the invoice's items.
    return items;
  }

  public void setItems(List<MFProduct> items)
  {
    this.items = items;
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

  /**
   * PaymentsData is the one field present here and absent from MFReceivedCreditnote, and the
   * parcel wrapper writes it between buyer and exchangeRate.
   */
  @ParcelProperty("paymentsData")
  public MFPaymentsData getPaymentsData()
  {
    return paymentsData;
  }

  public void setPaymentsData(MFPaymentsData paymentsData)
  {
    this.paymentsData = paymentsData;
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

  @ParcelProperty("fiscalParameters")
  public MFFiscalParameters getFiscalParameters()
  {
    return fiscalParameters;
  }

  public void setFiscalParameters(MFFiscalParameters fiscalParameters)
  {
    this.fiscalParameters = fiscalParameters;
  }

  /**
   * Creates model instance from JSON object
   *
   * @param jsonObject JSON object representation of model
   * @return Object representation of model
   */
  public static MFReceivedInvoice createFromJsonObject(JSONObject jsonObject)
  {
    // Creates a Gson per call with a date pattern and a DateDeserializer registered for Date
    // fields such as IssueDate.
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
    Gson gson = gsonBuilder.create();

    // Parsing errors are not caught and surface to the caller as unchecked Gson exceptions; a null
    // jsonObject throws NullPointerException.
    return gson.fromJson(jsonObject.toString(), MFReceivedInvoice.class);
  }

  /**
   * Creates model instance list from JSON array
   *
   * @param jsonArray JSON array representation of model list
   * @return List of created objects
   */
  public static List<MFReceivedInvoice> createListFromJsonArray(JSONArray jsonArray)
  {
    // Only returned on failure, giving callers an empty, modifiable list instead of an exception.
    List<MFReceivedInvoice> list = new ArrayList<>();

    try
    {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
      Gson gson = gsonBuilder.create();

      // A JSON null element in the array becomes a null entry in the parsed result.
      MFReceivedInvoice[] currencyRates = gson.fromJson(jsonArray.toString(), MFReceivedInvoice[].class);
      // The returned list is a fixed-size view of the array, so add or remove on a successful
      // result throws UnsupportedOperationException.
      return Arrays.asList(currencyRates);
    }
    catch (Exception ex)
    {
      // Every exception is logged with its message and stack trace and then ignored, so malformed
      // input yields the empty list.
      Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }

    return list;
  }
}
