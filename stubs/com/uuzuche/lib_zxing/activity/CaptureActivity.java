/*
 * Stand-in for lib_zxing (com.uuzuche.lib_zxing, not served here): the camera is a device, so this
 * capture screen takes the code's text typed in (prefilled from the starting intent's
 * CodeUtils.RESULT_STRING extra, if given) and returns it as the scan result: RESULT_OK with extras
 * RESULT_TYPE = RESULT_SUCCESS and RESULT_STRING = the text; RESULT_FAILED when the text is empty.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * ZXingLibrary.density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView hint = new TextView(this);
        hint.setText("无法使用相机，请输入二维码内容");
        root.addView(hint);

        codeText = new EditText(this);
        codeText.setText(getIntent().getStringExtra(CodeUtils.RESULT_STRING));
        root.addView(codeText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> returnResult());
        root.addView(confirm);

        setContentView(root);
    }

    private void returnResult() {
        String text = codeText.getText().toString();
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(text)) {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
        } else {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, text);
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
