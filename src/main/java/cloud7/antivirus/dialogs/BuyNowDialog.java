/*
 * Offers a monthly or yearly subscription choice and reports the pick to a listener before
 * closing. Its content depends on static subscription fields of MainActivity read once when the
 * views are bound: the plan matching the current subscription SKU is hidden, and the title
 * reflects whether a subscription exists and whether it auto-renews. Tapping the outer frame
 * closes it without a choice.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;

public class BuyNowDialog extends Dialog {

    private FrameLayout clickableFrame;
    private ImageView closeButton;
    private TextView monthButton, yearButton;
    private TextView titleText;
    private TextView monthPrice, yearPrice;

    private final BuyNowListener listener;
    private final Context context;


    /**
     * Exactly one of these is called per choice, just before the dialog dismisses itself.
     */
    public interface BuyNowListener {
        void onMonthlyChosen();

        void onYearlyChosen();
    }


    /**
     * Window setup and view binding happen once here, so plan visibility and title reflect the
     * MainActivity values at construction time; later changes to them are not picked up by an open
     * dialog.
     */
    public BuyNowDialog(Context context, BuyNowListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_now);
        configureWindow();
        bindViews();
    }



    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        clickableFrame = findViewById(R.id.clickable_frame);
        titleText = findViewById(R.id.title);
        yearPrice = findViewById(R.id.year_price);
        monthPrice = findViewById(R.id.month_price);
        closeButton = findViewById(R.id.close_button);
        yearButton = findViewById(R.id.year);
        monthButton = findViewById(R.id.month);

        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYearlyChosen();
                dismiss();
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMonthlyChosen();
                dismiss();
            }
        });

        // subscriptionSku must be non-null because equals is called on it. Matching the monthly
        // SKU hides the monthly button and price so only the yearly plan is offered, the yearly
        // SKU does the reverse, and any other value shows both.
        if(MainActivity.subscriptionSku.equals("monthly_subscription")){  //Client is currently subscribed to Monthly plan
            monthButton.setVisibility(View.GONE);
            monthPrice.setVisibility(View.GONE);
        }else if (MainActivity.subscriptionSku.equals("yearly_subscription")){ //Client is currently subscribed to Yearly plan
            yearButton.setVisibility(View.GONE);
            yearPrice.setVisibility(View.GONE);
        }else{  //The user hasn't subscribed to any plan at all
            monthButton.setVisibility(View.VISIBLE);
            yearButton.setVisibility(View.VISIBLE);
            monthPrice.setVisibility(View.VISIBLE);
            yearPrice.setVisibility(View.VISIBLE);
        }

        // The title is picked in priority order: no active subscription first, then a subscription
        // that does not auto-renew, else the prompt for one that auto-renews.
        if(!MainActivity.hasActiveSubscription){  //Client is not subscribed to any plan
            titleText.setText(R.string.subscription_period_prompt);
        }else if(!MainActivity.autoRenewing){  //Client has a subscription,but it is not auto-renewing
            titleText.setText(R.string.subscription_resignup_prompt);
        }else{
            titleText.setText(R.string.subscription_update_prompt);
        }
    }
}
