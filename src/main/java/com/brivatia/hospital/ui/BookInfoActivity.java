/*
 * Shows the outcome of a booking from Intent extras. A resultCode equal to "ok" picks the success
 * layout, filled with the trade number, the amount and the message. Any other value, or a missing
 * code, picks the error layout. Every button on either layout opens ChooseDocActivity and finishes
 * this screen, so going back from there does not return here.
 */
package com.brivatia.hospital.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.hospital.R;

public class BookInfoActivity extends BaseActivity {

    private String resultCode;
    Button re_bookin, book_ok;
    TextView error_msg, business_id, money_Integral, ok_msg;

    @Override
    public void initView() {
        // All four extras are read up front, but only the success branch uses the amount, the
        // trade number and msg.
        Intent data = getIntent();
        resultCode = data.getStringExtra("resultCode");
        String money = data.getStringExtra("moneyToIntegral");
        String appTradeNoStr = data.getStringExtra("AppTradeNo");
        String msg = data.getStringExtra("msg");

        // OK.equals guards against a null resultCode, which falls through to the error layout.
        if (OK.equals(resultCode)) {
            setContentView(R.layout.book_ok);
            business_id = (TextView) findViewById(R.id.business_id);
            money_Integral = (TextView) findViewById(R.id.money_Integral);
            ok_msg = (TextView) findViewById(R.id.ok_msg);
            book_ok = (Button) findViewById(R.id.book_ok);
            book_ok.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent intent = new Intent(BookInfoActivity.this, ChooseDocActivity.class);
                                               startActivity(intent);
                                               finish();
                                           }
                                       }
            );
            business_id.setText(appTradeNoStr);
            money_Integral.setText(money);
            ok_msg.setText(msg);
        } else {
            // The error layout must contain both re_bookin and book_ok, since both are looked up
            // and given listeners.
            setContentView(R.layout.book_error);
            error_msg = (TextView) findViewById(R.id.error_msg);
            re_bookin = (Button) findViewById(R.id.re_bookin);
            re_bookin.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent intent = new Intent(BookInfoActivity.this, ChooseDocActivity.class);
                                               startActivity(intent);
                                               finish();
                                           }
                                       }
            );
            book_ok = (Button) findViewById(R.id.book_ok);
            book_ok.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               Intent intent = new Intent(BookInfoActivity.this, ChooseDocActivity.class);
                                               startActivity(intent);
                                               finish();
                                           }
                                       }
            );
        }


    }

    /**
     * Empty because each button has its own listener; the method is required by BaseActivity's
     * OnClickListener.
     */
    @Override
    public void onClick(View v) {

    }


}
