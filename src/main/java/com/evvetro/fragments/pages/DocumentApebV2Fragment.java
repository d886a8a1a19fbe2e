/*
 * A page in a document form that collects an exchange currency and rate, VAT collectability,
 * fiscal regime, notes and an optional bank, and shows the document totals in two columns. A
 * newInstance factory packs totals, currency, rate and bank into the arguments; onCreate unpacks
 * them, onCreateView binds the views, onViewCreated builds the totals box, and onStart wires the
 * listeners and restores the bank and the exchange values. mTotals and mExchangeRate are shared by
 * several paths (server reply, typed rate, restore, computeExchangeAmount) that each set the
 * exchange amount to amount-to-pay times rate. Bank choice goes through a dialog whose result
 * comes back through onActivityResult, and buildParameters and buildBankParameters turn the page
 * into JSON.
 */
package com.evvetro.fragments.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.pages.dialogs.DocumentBankDialogFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFBank;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiCurrencyServices;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.DateEditText;
import com.evvetro.widgets.FiscalRegimeSpinner;
import com.evvetro.widgets.VatTypeSpinner;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentApebV2Fragment extends MFBasePageFragment implements DateEditText.DateEditTextListener {

  /**
   * Bundle keys written by the newInstance factories and read back in onCreate.
   */
  public static final String ARG_TOTALS = "totals";
  public static final String ARG_PAYMENT = "payment";
  public static final String ARG_EXCHANGE_CURRENCY = "exchange_currency";
  public static final String ARG_EXCHANGE_RATE = "exchange_rate";
  public static final String ARG_BANK = "bank";

  private static final String TAG = DocumentApebV2Fragment.class.getName();
  /**
   * Request code set with setTargetFragment when the bank dialog opens and matched in
   * onActivityResult.
   */
  private static final int BANK_CODE = 1;
  /**
   * True when the bank block must start hidden. onCreate ORs it with ARG_HIDE_BANK so that a
   * hideBank() call made before onCreate is kept.
   */
  private boolean hidebank = false;
  /**
   * Makes onStart restore the saved exchange currency and rate only once per view. onCreateView
   * sets it back to false, so a rebuilt view restores them again.
   */
  private boolean mExchangeRestored = false;

  public static final String ARG_HIDE_BANK = "hide_bank";

  private TextView mTextFieldExchangeAmount;
  private EditText mTextFieldExchangeRate;

  private CurrencySpinner mTextFieldExchangeCurrency;

  /**
   * Current rate, taken from the arguments, a server reply or the typed field. Zero makes
   * computeExchangeAmount do nothing. With an amount to pay of 100 and a rate of 1.1, the shown
   * exchange amount is 110.
   */
  private double mExchangeRate;

  private VatTypeSpinner mSpinnerVat;
  private FiscalRegimeSpinner mSpinnerRegime;
  private EditText mEditTextNotes;
  private EditText mEditTextNotesInternal;
  private ImageView mSelectFiscalProfile;
  private Button mButtonAddCurrency;
  private Button mButtonCancelCurrency;
  private MFCurrency mExchangeCurrency;
  private MFPaymentsData mPaymentsData;
  private RelativeLayout rlRate, rlAmount, rlVat;
  private LinearLayout mApebBank;
  private DocumentBankDialogFragment mDocumentBankDialogFragment;

  private ViewGroup mMainContainer;
  private DocumentApebListener mListener;
  private Handler mainHandler;
  private TextView mTextViewNomeBanca;
  private TextView mviewTextBankIban;

  private MFTotals mTotals;

  private Button mButtonChangeBank1;
  private Button mButtonChangeBank2;
  private Button mButtonRemoveBank1;
  private Button mButtonRemoveBank2;

  private MFBank mBank;
  /**
   * Regime set through setCurrentFiscalRegime, kept so that onCreateView can apply it when the
   * spinner did not exist yet.
   */
  private int mFiscalRegimeId;

  /**
   * Holds the two columns of total rows that buildTotalBox rebuilds.
   */
  private LinearLayout mAmountRowsContainer;


  /**
   * Factory for a page without payment data or a bank. It sets ARG_HIDE_BANK, so the bank block
   * starts hidden.
   */
  public static DocumentApebV2Fragment newInstance(
    MFOperationType operationType,
    MFTotals totals,
    MFCurrency exchangeCurrency,
    double exchangeRate) {

    DocumentApebV2Fragment fragment = new DocumentApebV2Fragment();
    Bundle args = new Bundle();
    args.putSerializable("operation", operationType);
    args.putParcelable(ARG_TOTALS, Parcels.wrap(totals));
    args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(exchangeCurrency));
    args.putDouble(ARG_EXCHANGE_RATE, exchangeRate);
    args.putBoolean(ARG_HIDE_BANK, true);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Factory that also carries payment data and a bank. ARG_HIDE_BANK is not put, so getBoolean
   * gives false and the bank block shows unless hideBank() was called.
   */
  public static DocumentApebV2Fragment newInstance(
    MFOperationType operationType,
    MFTotals totals,
    MFPaymentsData paymentsData,
    MFCurrency exchangeCurrency,
    double exchangeRate,
    MFBank bank
  ) {
    DocumentApebV2Fragment fragment = new DocumentApebV2Fragment();
    Bundle args = new Bundle();
    args.putSerializable("operation", operationType);
    args.putParcelable(ARG_TOTALS, Parcels.wrap(totals));
    args.putParcelable(ARG_PAYMENT, Parcels.wrap(paymentsData));
    args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(exchangeCurrency));
    args.putParcelable(ARG_BANK, Parcels.wrap(bank));
    args.putDouble(ARG_EXCHANGE_RATE, exchangeRate);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Parcels.unwrap turns the wrapped parcelables back into the model objects.
      mTotals = Parcels.unwrap(getArguments().getParcelable(ARG_TOTALS));
      mExchangeCurrency = Parcels.unwrap(getArguments().getParcelable(ARG_EXCHANGE_CURRENCY));
      mBank = Parcels.unwrap(getArguments().getParcelable(ARG_BANK));
      // OR, so that either the argument or an earlier hideBank() hides the bank block.
      hidebank = hidebank || getArguments().getBoolean(ARG_HIDE_BANK);
      mExchangeRate = getArguments().getDouble(ARG_EXCHANGE_RATE);
    }
  }

  @Override
  public ViewGroup getMainContainer() {
    return mMainContainer;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_document_apeb_v2, container, false);

    mMainContainer = view.findViewById(R.id.mainContainer);
    mAmountRowsContainer = view.findViewById(R.id.amountRowsContainer);

    // General part
    rlRate = view.findViewById(R.id.rlRate);
    rlAmount = view.findViewById(R.id.rlAmount);
    rlVat = view.findViewById(R.id.rlVat);
    mSpinnerRegime = view.findViewById(R.id.spinnerFiscalRegime);
    mSpinnerVat = view.findViewById(R.id.spinnerVat);
    mSelectFiscalProfile = view.findViewById(R.id.imageViewSelectFiscalProfile);
    mEditTextNotes = view.findViewById(R.id.editTextNote);
    mEditTextNotesInternal = view.findViewById(R.id.editTextNoteInt);
    mButtonAddCurrency = view.findViewById(R.id.buttonCurrency);
    mButtonCancelCurrency = view.findViewById(R.id.buttonCancelCurrency);
    mTextFieldExchangeCurrency = view.findViewById(R.id.spinnerExchangeCurrency);
    mTextFieldExchangeRate = view.findViewById(R.id.editTextExchangeRate);
    // Reset so that onStart restores the exchange fields into these newly inflated views.
    mExchangeRestored = false;
    mTextFieldExchangeAmount = view.findViewById(R.id.editTextExchangeAmount);
    mTextViewNomeBanca = view.findViewById(R.id.viewTextBankName);
    mviewTextBankIban = view.findViewById(R.id.viewTextBankIban);

    // One listener serves the bank name, the IBAN and both change buttons, so each of them opens
    // the same dialog.
    BankClickListener bankClickListener = new BankClickListener();

    mTextViewNomeBanca.setOnClickListener(bankClickListener);
    mviewTextBankIban.setOnClickListener(bankClickListener);

    mApebBank = view.findViewById(R.id.apeb_v2_bank);

    // hidebank is set through ARG_HIDE_BANK or hideBank(), and a hideBank call must come before the
    // view is created for the bank block to start hidden.
    if (hidebank) {
      mApebBank = view.findViewById(R.id.apeb_v2_bank);
      mApebBank.setVisibility(View.GONE);
    }

    mButtonChangeBank1 = view.findViewById(R.id.buttonChangeBank1);
    mButtonChangeBank2 = view.findViewById(R.id.buttonChangeBank2);
    // The dialog is created once per view from the current mBank. fillBank, onActivityResult and
    // the remove listener keep its bank in step afterwards.
    mDocumentBankDialogFragment = DocumentBankDialogFragment.newInstance(mBank, true);
    mDocumentBankDialogFragment.setBank(mBank);
    mButtonChangeBank1.setOnClickListener(bankClickListener);
    mButtonChangeBank2.setOnClickListener(bankClickListener);

    mButtonRemoveBank1 = view.findViewById(R.id.buttonCancel1);
    mButtonRemoveBank2 = view.findViewById(R.id.buttonCancel2);

    mButtonRemoveBank1.setOnClickListener(new RemoveBankClickListener());
    mButtonRemoveBank2.setOnClickListener(new RemoveBankClickListener());

    // Applies a regime that setCurrentFiscalRegime stored before the spinner existed.
    if (mFiscalRegimeId != -1) {
      mSpinnerRegime.setSelectedFiscalRegime(mFiscalRegimeId);
    }

    return view;
  }

  /**
   * Shows the given bank's name and IBAN and shows the remove buttons. mBank is only replaced when
   * it is null, and the dialog is given mBank, not necessarily the bank passed in. The views must
   * already exist, which is why onStart calls it.
   */
  public void fillBank(MFBank bank) {

    if (mBank == null) {
      mBank = bank;
    }

    mTextViewNomeBanca.setText(bank.getName());
    mviewTextBankIban.setText(bank.getIban());

    mDocumentBankDialogFragment.setBank(mBank);

    mButtonRemoveBank1.setVisibility(View.VISIBLE);
    mButtonRemoveBank2.setVisibility(View.VISIBLE);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    // set the total box
    if (mAmountRowsContainer != null && mTotals != null) {
      buildTotalBox(mTotals);
    }

    enableDisable();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The listeners are attached in onStart, so each start of the fragment wires them onto the
    // current views.
    mSelectFiscalProfile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DocumentApebV2Fragment.this.mSpinnerRegime.performClick();
      }
    });

    mButtonAddCurrency.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.performClick();
      }
    });

    // Clearing the currency puts the spinner back on position 0 and empties the rate and amount.
    // Their rows become INVISIBLE and keep their space, while the cancel button is GONE.
    mButtonCancelCurrency.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.setSelection(0);
        DocumentApebV2Fragment.this.mTextFieldExchangeRate.setText("");
        DocumentApebV2Fragment.this.mTextFieldExchangeAmount.setText("");
        DocumentApebV2Fragment.this.rlRate.setVisibility(View.INVISIBLE);
        DocumentApebV2Fragment.this.rlAmount.setVisibility(View.INVISIBLE);
        DocumentApebV2Fragment.this.mButtonCancelCurrency.setVisibility(View.GONE);
      }
    });

    mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The rate and amount rows show only for a real foreign currency: a code that differs from
        // the user's home currency, is not the placeholder label and is not empty. Otherwise the
        // fields are emptied and hidden.
        if (!TextUtils.equals(DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode(),
          UserHelper.getInstance().getCurrentUser().getUserHomeCurrency())
          && !TextUtils.equals(DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode(),
          getResources().getString(R.string.lbl_select_currency))
          && !DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode().isEmpty()
          ) {
          DocumentApebV2Fragment.this.rlRate.setVisibility(View.VISIBLE);
          DocumentApebV2Fragment.this.rlAmount.setVisibility(View.VISIBLE);
          DocumentApebV2Fragment.this.mButtonCancelCurrency.setVisibility(View.VISIBLE);
        } else {
          DocumentApebV2Fragment.this.mTextFieldExchangeRate.setText("");
          DocumentApebV2Fragment.this.mTextFieldExchangeAmount.setText("");
          DocumentApebV2Fragment.this.rlRate.setVisibility(View.INVISIBLE);
          DocumentApebV2Fragment.this.rlAmount.setVisibility(View.INVISIBLE);
          DocumentApebV2Fragment.this.mButtonCancelCurrency.setVisibility(View.GONE);
        }
        // update the currency rate
        try {
          JSONObject _jsonReq = new JSONObject();
          _jsonReq.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
          _jsonReq.put("ExchangeCurrency",
            DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode());


          if (DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode().
            compareToIgnoreCase(
              getResources().getString(R.string.lbl_select_currency)) != 0) {
            ApiCurrencyServices.getInstance().getExchangeRate(_jsonReq, new VolleyJSONObjectResponseListener() {
              @Override
              public void onSuccess(JSONObject response) {
                try {
                  // The rate comes from ResultData.Rate. Double.toString always writes '.', so it
                  // is swapped for the locale's decimal separator, so the field parses back with
                  // NumberFormat. For example, 1.0825 becomes "1,0825" in a comma locale.
                  DocumentApebV2Fragment.this.mExchangeRate =
                    response.getJSONObject("ResultData").getDouble("Rate");

                  DocumentApebV2Fragment.this.mTextFieldExchangeRate.setText
                    (Double.toString(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));

                  if (DocumentApebV2Fragment.this.mTotals == null) {
                    return;
                  }
                  // Cast to float before formatting, for example an amount to pay of 200 times a
                  // rate of 1.1 gives 220 in the chosen currency.
                  float exchangeAmount = (float) (DocumentApebV2Fragment.this.mTotals.getAmountToPay() *
                    DocumentApebV2Fragment.this.mExchangeRate);
                  final String amountStr =
                    CommonHelper.getInstance().formatPrice(
                      exchangeAmount,
                      DocumentApebV2Fragment.this.mTextFieldExchangeCurrency.getCurrencyCode()
                    );
                  DocumentApebV2Fragment.this.mTextFieldExchangeAmount.setText(amountStr);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              // On failure the rate field, the amount and mExchangeRate are cleared.
              @Override
              public void onError(VolleyError error) {
                DocumentApebV2Fragment.this.mExchangeRate = 0;
                DocumentApebV2Fragment.this.mTextFieldExchangeRate.setText("");
                DocumentApebV2Fragment.this.mTextFieldExchangeAmount.setText("");
              }
            });
          }
        } catch (Exception e) {
          // Any failure while building or sending the request is only logged, and the fields stay
          // as they were.
          Log.e(TAG, e.getMessage());
          e.printStackTrace();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // Refills the bank views on every start from the bank in the arguments or the last chosen one.
    if (mBank != null) {
      fillBank(mBank);
    }

    // One-time restore of the currency, rate and amount passed to newInstance. It runs only when
    // totals exist to compute the amount.
    if (!mExchangeRestored && mExchangeCurrency != null && mTotals != null) {
      mExchangeRestored = true;
      mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
      mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));

      float exchangeAmount = (float) (mTotals.getAmountToPay() * mExchangeRate);
      final String amountStr =
        CommonHelper.getInstance().formatPrice(
          exchangeAmount, mTextFieldExchangeCurrency.getCurrencyCode());

      if (mTotals != null)
        mTextFieldExchangeAmount.setText(amountStr);
    }

    if (mTextFieldExchangeRate != null) {
      mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Reacts to the Enter key or the Done and Next actions. Returning false leaves the event
          // unconsumed, so the keyboard's default action still runs.
          if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            || (actionId == EditorInfo.IME_ACTION_DONE)
            || (actionId == EditorInfo.IME_ACTION_NEXT)
            ) {
            try {
              // Parses with the default locale, so "1,5" reads as 1.5 in a comma locale. On a
              // ParseException mExchangeRate keeps its old value.
              NumberFormat nf = NumberFormat.getNumberInstance();
              Number num;
              num = nf.parse(mTextFieldExchangeRate.getText().toString());
              mExchangeRate = num.doubleValue();
              if (DocumentApebV2Fragment.this.mTotals == null) {
                return false;
              }
              float exchangeAmount = (float) (DocumentApebV2Fragment.this.mTotals.getAmountToPay() * mExchangeRate);

              final String amountStr =
                CommonHelper.getInstance().formatPrice(
                  exchangeAmount, mTextFieldExchangeCurrency.getCurrencyCode());
              mTextFieldExchangeAmount.setText(amountStr);

            } catch (ParseException e) {
              e.printStackTrace();
            }
            return false;
          }
          return false;
        }
      });

      mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          try {

            // Recomputes only when focus leaves the field, and skips an empty field so the last
            // rate is kept.
            if (hasFocus) {
              return;
            }
            if (TextUtils.isEmpty(mTextFieldExchangeRate.getText()))
              return;
            NumberFormat nf = NumberFormat.getNumberInstance();
            Number num;

            num = nf.parse(mTextFieldExchangeRate.getText().toString());
            mExchangeRate = num.doubleValue();
            if (DocumentApebV2Fragment.this.mTotals == null) {
              return;
            }
            float exchangeAmount = (float) (DocumentApebV2Fragment.this.mTotals.getAmountToPay() * mExchangeRate);
            final String amountStr =
              CommonHelper.getInstance().formatPrice(
                exchangeAmount, mTextFieldExchangeCurrency.getCurrencyCode());
            mTextFieldExchangeAmount.setText(amountStr);
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      });
    }

    if (mSpinnerRegime != null) {
      mSpinnerRegime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

          // The spinner's shown item is child 0, and its text is turned white.
          if (parent != null && parent.getChildCount() > 0) {
            TextView selectedItem = (TextView) parent.getChildAt(0);
            selectedItem.setTextColor(Color.WHITE);
          }
          if (mListener != null) {
            // The spinner position is used as an index into the current user's fiscal regime list,
            // so both must be in the same order.
            final MFFiscalRegime fiscalRegime =
              UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().get(position);
            if (fiscalRegime != null && mListener != null) {
              mListener.onChangeFiscalRegime(fiscalRegime);
            }
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }

  }

  /**
   * The bank dialog returns the bank plus its name and IBAN as extras. These are shown and copied
   * onto the unwrapped bank. The remove buttons only appear when a bank came back.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // BANK_CODE is the request code the bank dialog is given as target fragment.
    if (requestCode == BANK_CODE) {
      mBank = Parcels.unwrap(data.getParcelableExtra("bank"));
      String nomeBanca = data.getStringExtra("bank_name");
      mTextViewNomeBanca.setText(nomeBanca);
      String ibanBanca = data.getStringExtra("bank_iban");
      mviewTextBankIban.setText(ibanBanca);

      if (mBank != null) {
        mBank.setIban(ibanBanca);
        mBank.setName(nomeBanca);
        mButtonRemoveBank1.setVisibility(View.VISIBLE);
        mButtonRemoveBank2.setVisibility(View.VISIBLE);
      }

    }
  }

  @Override
  @SuppressWarnings("unused")
  public void onChangeDateEditText(DateEditText v, Date date) {

    DocumentApebListener listener = mListener;
  }

  /**
   * Callbacks to the host. onChangeFiscalRegime fires from the regime spinner with the regime at
   * the selected position.
   */
  public interface DocumentApebListener {
    void onChangeDateExpire(Date date);
    void onChangeFiscalRegime(MFFiscalRegime fiscalRegime);
  }

  public void setListener(DocumentApebListener listener) {
    mListener = listener;
  }

  /**
   * Validity depends only on the bank dialog, which onCreateView creates, so this needs the view
   * to have been built.
   */
  @Override
  public boolean validateValues() {

    return mDocumentBankDialogFragment.isValid();
  }

  /**
   * Gives -1 before onCreateView has bound the spinner.
   */
  public int getFiscalRegime() {
    if (mSpinnerRegime != null)
      return mSpinnerRegime.getFiscalRegimeCode();
    return -1;
  }

  /**
   * The exchange entries are added only when the rate field has text, and the rate is the field's
   * text with the locale separator, not the parsed mExchangeRate. A JSONException is logged and
   * the object is returned as far as it was filled.
   */
  @Override
  public JSONObject buildParameters() {
    JSONObject apebParams = new JSONObject();
    try {
      if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
        apebParams.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
        apebParams.put("ExchangeRate", mTextFieldExchangeRate.getText());
      }
      apebParams.put("VatCollectability", mSpinnerVat.getVatCode());
      apebParams.put("FiscalAccountRegimeID", mSpinnerRegime.getFiscalRegimeCode());
      apebParams.put("DocumentNotes", mEditTextNotes.getText());
      apebParams.put("Notes", mEditTextNotesInternal.getText());
    } catch (JSONException e) {
      Log.e(TAG, "Error creating apeb params: " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    return apebParams;
  }

  /**
   * Bank JSON comes entirely from the bank dialog.
   */
  public JSONObject buildBankParameters() {

    return mDocumentBankDialogFragment.buildParameters();
  }

  /**
   * Sets only the flag, which takes effect the next time onCreateView runs.
   */
  public void hideBank() {
    hidebank = true;
  }


  /**
   * Stores the totals, refreshes the exchange amount, then rebuilds both columns. When a rate is
   * set, computeExchangeAmount reads the currency spinner, so this needs the view to be created.
   */
  public void buildTotalBox(MFTotals totals) {

    setTotals(totals);

    computeExchangeAmount();

    int odd = 0;

    if (mAmountRowsContainer == null)
      return;

    // Cleared first so that repeated calls do not stack columns.
    mAmountRowsContainer.removeAllViews();

    // Without an activity the box stays empty, since the views need it as their context.
    if (getActivity() == null)
      return;

    // Two columns of equal weight. The 10-pixel side margins leave a gap between them.
    LinearLayout container1;
    container1 = new LinearLayout(getActivity());
    container1.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams container1Params = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    );
    container1Params.weight = 1;
    container1Params.setMargins(0, 0, 10, 0);
    container1.setLayoutParams(container1Params);
    mAmountRowsContainer.addView(container1);

    LinearLayout container2 = new LinearLayout(getActivity());
    container2.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams container2Params = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    );
    container2Params.weight = 1;
    container2Params.setMargins(10, 0, 0, 0);
    container2.setLayoutParams(container2Params);
    mAmountRowsContainer.addView(container2);

    // odd picks the column for the next entry: 0 means column 2 and 1 means column 1. With a
    // taxable amount, VAT and expenses, taxable goes left, VAT right and expenses left. Without a
    // taxable amount, VAT starts in the left column.
    if (totals.getEntries() != null) {

      MFTotals.Entries entries = totals.getEntries();

      // entries alternate between the two columns, starting right after the taxable amount
      if (entries.getTaxable() != null) {
        View convertView = buildTotalBoxItem(
          entries.getTaxable().getDescription(),
          entries.getTaxable().getAmount()
        );
        container1.addView(convertView);
        odd = 0;
      } else
        odd = 1;

      if (entries.getVat() != null) {
        View convertView = buildTotalBoxItem(
          entries.getVat().getDescription(),
          entries.getVat().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }
      if (entries.getNonTaxable() != null) {

        View convertView = buildTotalBoxItem(
          entries.getNonTaxable().getDescription(),
          entries.getNonTaxable().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }

      if (entries.getExpenses() != null) {

        View convertView = buildTotalBoxItem(
          entries.getExpenses().getDescription(),
          entries.getExpenses().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }

      if (entries.getWithholding() != null) {

        View convertView = buildTotalBoxItem(
          entries.getWithholding().getDescription(),
          entries.getWithholding().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }

      if (entries.getSocialInsuranceFund() != null) {

        View convertView = buildTotalBoxItem(
          entries.getSocialInsuranceFund().getDescription(),
          entries.getSocialInsuranceFund().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }

      if (entries.getSocialInsuranceWithholding() != null) {

        View convertView = buildTotalBoxItem(
          entries.getSocialInsuranceWithholding().getDescription(),
          entries.getSocialInsuranceWithholding().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
        odd = (odd + 1) % 2;
      }

      // This is the last entry, so odd is not advanced.
      if (entries.getSocialSecurityFund() != null) {

        View convertView = buildTotalBoxItem(
          entries.getSocialSecurityFund().getDescription(),
          entries.getSocialSecurityFund().getAmount()
        );
        if (odd != 0)
          container1.addView(convertView);
        else
          container2.addView(convertView);
      }
    }
  }

  /**
   * One row: the label with a colon and the amount, each at weight 1 of a weight sum of 2, so each
   * takes half the width.
   */
  public LinearLayout buildTotalBoxItem(String label, float amount) {

    LinearLayout containerItem = new LinearLayout(getActivity());
    containerItem.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams containerItemLayout = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    );
    containerItem.setWeightSum(2);
    containerItem.setLayoutParams(containerItemLayout);

    TextView nameTextView = new TextView(getActivity());
    nameTextView.setText(label + ":");

    nameTextView.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_Style);
    LinearLayout.LayoutParams nameTextViewLayout = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );
    nameTextViewLayout.weight = 1;
    nameTextViewLayout.setMargins(5, 5, 5, 5);

    nameTextView.setLayoutParams(nameTextViewLayout);

    TextView valueTextView = new TextView(getActivity());
    valueTextView.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_StyleBlack);

    // The currency format follows the default locale but uses the user's home currency.
    // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
    // Without a home currency the raw float is shown, for example "12.5".
    if (UserHelper.getInstance().getCurrentUser().getUserHomeCurrency() != null) {
      NumberFormat usformat = NumberFormat.getCurrencyInstance();
      Currency newCur = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
      usformat.setCurrency(newCur);
      String amountString = usformat.format(amount);
      valueTextView.setText(amountString);
    } else {
      valueTextView.setText(String.valueOf(amount));
    }
    valueTextView.setGravity(Gravity.RIGHT);
    LinearLayout.LayoutParams valueTextViewLayout = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );
    valueTextViewLayout.weight = 1;
    valueTextViewLayout.setMargins(5, 5, 5, 5);
    valueTextView.setLayoutParams(valueTextViewLayout);
    containerItem.addView(nameTextView);
    containerItem.addView(valueTextView);
    return containerItem;
  }

  public void setTotals(MFTotals totals) {
    mTotals = totals;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Handler bound to the activity's main looper, created on each attach.
    mainHandler = new Handler(activity.getMainLooper());
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Sets the exchange amount from mTotals and mExchangeRate. It returns early when there is no
   * rate, no totals, or the currency is the placeholder or empty. For example, 50 times 0.85 gives
   * 42.5, formatted for the chosen currency code.
   */
  public void computeExchangeAmount() {
    String amountStr;
    if ((mExchangeRate == 0) || (mTotals == null))
      return;

    if (mTextFieldExchangeCurrency.getCurrencyCode().compareToIgnoreCase(
      getResources().getString(R.string.lbl_select_currency)) == 0 ||
      mTextFieldExchangeCurrency.getCurrencyCode().isEmpty()
      )
      return;
    float exchangeAmount = (float) (mTotals.getAmountToPay() * mExchangeRate);
    amountStr = CommonHelper.getInstance().formatPrice(
      exchangeAmount, mTextFieldExchangeCurrency.getCurrencyCode());
    mTextFieldExchangeAmount.setText(amountStr);
  }

  /**
   * Stores the regime for onCreateView and applies it at once if the spinner already exists.
   */
  public void setCurrentFiscalRegime(int fiscalRegimeId) {
    mFiscalRegimeId = fiscalRegimeId;
    if (mSpinnerRegime != null)
      mSpinnerRegime.setSelectedFiscalRegime(fiscalRegimeId);
  }

  /**
   * Makes this fragment the dialog's target with BANK_CODE, so a result sent to the target arrives
   * in onActivityResult.
   */
  private class BankClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      mDocumentBankDialogFragment.setTargetFragment(DocumentApebV2Fragment.this, BANK_CODE);
      mDocumentBankDialogFragment.show(getFragmentManager(), null);

    }
  }

  /**
   * Clears the shown bank, mBank and the dialog's bank, and hides the remove buttons, which
   * fillBank and onActivityResult show again.
   */
  private class RemoveBankClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      mTextViewNomeBanca.setText("");
      mviewTextBankIban.setText("");
      mBank = null;

      if (mDocumentBankDialogFragment != null) {
        mDocumentBankDialogFragment.setBank(null);
      }

      mButtonRemoveBank1.setVisibility(View.GONE);
      mButtonRemoveBank2.setVisibility(View.GONE);
    }
  }
}
