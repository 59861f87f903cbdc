/*
 * Shows a labelled integer of up to four digits with digit images, one ImageView per place from
 * thousands down to ones. The constructor inflates the layout in init, then sets the title colour
 * and text from the PointerView and Checkbox styleables. setPower peels digits off the low end and
 * shows or hides each higher place.
 */
package com.ralrolio.windbine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.windbine.R;

public class FourNumberView extends RelativeLayout {

    private int mPower;
    private ImageView mNumTh;
    private ImageView mNumHu;
    private ImageView mNumTen;
    private ImageView mNumOne;
    private TextView mTitle;

    public FourNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPower = 0;
        init();
        // Index 1 of PointerView gives the title colour, defaulting to white; index 0 of Checkbox
        // below gives the title text.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.PointerView, defStyleAttr, defStyleAttr);
        int default_color = Color.WHITE;
        int text_color = styles.getColor(1, default_color);
        mTitle.setTextColor(text_color);
        styles.recycle();

        styles = context.obtainStyledAttributes(attrs, R.styleable.Checkbox, defStyleAttr, defStyleAttr);
        String text = styles.getString(0);
        mTitle.setText(text);
        styles.recycle();
    }

    public FourNumberView(Context context) {
        this(context, null);
    }

    public FourNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.four_number_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, params);
        mTitle = (TextView)view.findViewById(R.id.num_title);
        mNumTh = (ImageView)view.findViewById(R.id.num_th);
        mNumHu = (ImageView)view.findViewById(R.id.num_hu);
        mNumTen = (ImageView)view.findViewById(R.id.num_ten);
        mNumOne = (ImageView)view.findViewById(R.id.num_one);
    }

    public void setPower(int power){
        mPower = power;

        // Works on a copy so that mPower keeps the full value.
        int temp = power;
        int num;
        // The ones digit is always shown, so 0 displays as a single 0.
        num = temp%10;
        mNumOne.setImageResource(getNumResource(num));
        mNumOne.setVisibility(VISIBLE);

        // Higher digits are hidden when they are leading zeros
        temp /= 10;
        // A place is shown when its digit is non-zero or any higher digit remains, so inner zeros
        // survive. For 1005, temp is 100 here, the digit is 0, and 100/10 = 10 > 0 keeps the tens
        // 0 visible.
        num = temp%10;
        if(num > 0 || temp/10 > 0) {
            mNumTen.setImageResource(getNumResource(num));
            mNumTen.setVisibility(VISIBLE);
        } else {
            mNumTen.setVisibility(INVISIBLE);
        }

        // For 1005 this gives temp 10, digit 0, and 10/10 = 1 keeps the hundreds 0. For 42 temp is
        // 0 here, so hundreds and thousands are both hidden.
        temp /= 10;
        num = temp%10;
        if(num > 0 || temp/10 > 0) {
            mNumHu.setImageResource(getNumResource(num));
            mNumHu.setVisibility(VISIBLE);
        } else {
            mNumHu.setVisibility(INVISIBLE);
        }

        // Only four places exist: for 12345, temp is 12 here, the thousands place shows 2, and the
        // leading 1 is not displayed.
        temp /= 10;
        num = temp%10;
        if(num > 0 || temp/10 > 0) {
            mNumTh.setImageResource(getNumResource(num));
            mNumTh.setVisibility(VISIBLE);
        } else {
            mNumTh.setVisibility(INVISIBLE);
        }
    }

    /**
     * Maps 0..9 to a digit drawable and anything else to the 0 image; a negative power yields
     * negative remainders, which land in that default.
     */
    private int getNumResource(int num) {
        int id = R.drawable.g_0;
        switch (num) {
            case 0:
                id = R.drawable.g_0;
                break;
            case 1:
                id = R.drawable.g_1;
                break;
            case 2:
                id = R.drawable.g_2;
                break;
            case 3:
                id = R.drawable.g_3;
                break;
            case 4:
                id = R.drawable.g_4;
                break;
            case 5:
                id = R.drawable.g_5;
                break;
            case 6:
                id = R.drawable.g_6;
                break;
            case 7:
                id = R.drawable.g_7;
                break;
            case 8:
                id = R.drawable.g_8;
                break;
            case 9:
                id = R.drawable.g_9;
                break;
            default:
                break;
        }

        return id;
    }
}
