/*
 * Shows a number as up to two integer digits and one decimal digit, using digit images next to a
 * title. The constructor inflates the layout through init, then reads the title colour from the
 * PointerView styleable and the title text from the Checkbox styleable. setValue splits the value
 * into digits and swaps in the matching images.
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

public class FloatNumberView extends RelativeLayout {

    private float mValue;
    private ImageView mNum1;
    private ImageView mNum2;
    private ImageView mNum3;
    private ImageView mPoint;
    private TextView mTitle;

    public FloatNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mValue = 0;
        // init has to run before the attribute reads below, because they write into mTitle, which
        // init looks up.
        init();
        // Index 1 of the PointerView styleable is read as the title colour, white if unset.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.PointerView, defStyleAttr, defStyleAttr);
        int default_color = Color.WHITE;
        int text_color = styles.getColor(1, default_color);
        mTitle.setTextColor(text_color);
        styles.recycle();

        // The title text comes from index 0 of the Checkbox styleable.
        styles = context.obtainStyledAttributes(attrs, R.styleable.Checkbox, defStyleAttr, defStyleAttr);
        String text = styles.getString(0);
        mTitle.setText(text);
        styles.recycle();
    }

    public FloatNumberView(Context context) {
        this(context, null);
    }

    public FloatNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.float_number_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, params);

        mTitle = (TextView)view.findViewById(R.id.num_title);
        mNum1 = (ImageView)view.findViewById(R.id.num_1);
        mNum2 = (ImageView)view.findViewById(R.id.num_2);
        mNum3 = (ImageView)view.findViewById(R.id.num_3);
        mPoint = (ImageView)view.findViewById(R.id.float_point);
    }

    public void setValue(float value){
        mValue = value;

        int num;
        mPoint.setVisibility(VISIBLE);
        // Scaling by 10 turns the tenths into the units digit, and the int cast truncates: 12.37
        // becomes 123.7, then 123, so 3 is shown after the point.
        float temp = mValue * 10;
        num = ((int) temp)%10;
        mNum3.setImageResource(getNumResource(num));
        mNum3.setVisibility(VISIBLE);

        // Dividing the float back by 10 (123.7 to 12.37) and truncating gives 12, whose last digit
        // 2 fills the ones place.
        temp /= 10;
        num = ((int)temp) % 10;
        mNum2.setImageResource(getNumResource(num));
        mNum2.setVisibility(VISIBLE);

        // One more step gives 1 for the tens. A zero tens digit is hidden rather than drawn as a
        // leading 0, while the ones digit is always shown, so 0.5 reads 0.5. Hundreds and above
        // are dropped, so 123.4 shows 23.4.
        temp /= 10;
        num = ((int)temp) % 10;
        if(num > 0) {
            mNum1.setImageResource(getNumResource(num));
            mNum1.setVisibility(VISIBLE);
        } else {
            mNum1.setVisibility(INVISIBLE);
        }
    }

    /**
     * Maps 0..9 to its digit drawable; any other value, such as a negative remainder, falls back
     * to the 0 image.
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
