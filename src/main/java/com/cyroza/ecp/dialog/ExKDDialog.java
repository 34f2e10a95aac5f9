/*
 * Shipping dialog for a courier. The user picks a courier from a spinner filled from a cached list
 * and types a tracking number. Confirm does not close the dialog at once: it sends the number to
 * the web API. If the reply succeeds and names a courier, the dialog selects that courier, closes,
 * and two seconds later passes the courier name, courier code, tracking number and logistics code
 * to the OnConfirmListener. A failed reply shows the server message and leaves the dialog open; an
 * error callback only hides the progress dialog.
 */
package com.cyroza.ecp.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyroza.baseapp.entity.DaiAnOrderKDInfo;
import com.cyroza.baseapp.service.IResponseListener;
import com.cyroza.baseapp.service.WebApiService;
import com.cyroza.ecp.R;
import com.cyroza.ecp.adapter.KDAdapter;
import com.cyroza.ecp.cache.CacheManager;
import com.bradania.library.develop.utils.file.PreferenceUtil;

import java.util.List;

public class ExKDDialog extends BaseDialog {

    private EditText etKDOrderCode;
    private Spinner tvKDName;
    private OnConfirmListener onConfirmListener;

    public ExKDDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_ex_kd;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("发货");
        etKDOrderCode = findViewById(R.id.et_kd_order_code);
        tvKDName = findViewById(R.id.et_kd_name);

        // The spinner gets an adapter only when the cache has entries; with a null or empty list
        // it stays empty. The default pick is the first courier whose name contains the fixed
        // default name, or position 0 if none does.
        dataItems = CacheManager.getKDList();
        if (dataItems != null && !dataItems.isEmpty()) {
            KDAdapter adapter = new KDAdapter(context, dataItems);
            tvKDName.setAdapter(adapter);
            tvKDName.setSelection(getDefPosition(dataItems, "顺丰快递"), false);
        }

    }

    /**
     * A linear scan returns the first index whose kdName contains name, so a partial match counts.
     * With no match or a null list it returns 0; for names [A, Bx, C] and name "B" it returns 1.
     */
    private int getDefPosition(List<DaiAnOrderKDInfo.DataItem> list, String name) {
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).kdName.contains(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * These fields carry values across ConfirmData, the server reply and the delayed callback.
     */
    private String kdName;
    private String kdCode;
    private String kdOrderCode;
    private List<DaiAnOrderKDInfo.DataItem> dataItems;

    @Override
    protected void ConfirmData() {
        // Kept in a field because the delayed callback in setKdInfo reads it after this method has
        // returned.
        kdOrderCode = etKDOrderCode.getText() + "";
        if (TextUtils.isEmpty(kdOrderCode)) {
            etKDOrderCode.setError("请输入快递单号");
            return;
        }
        // The dialog stays open here and closes only in setKdInfo, once the reply holds a courier.
        getKdInfo(kdOrderCode);
    }

    private void getKdInfo(String requestCode) {
        WebApiService service = new WebApiService(context);
        // The request carries the ticket from the saved login info.
        service.setTicket(PreferenceUtil.getInstance().getLoginImTicketInfo().getTicket());
        DaiAnOrderKDInfo.Request request = new DaiAnOrderKDInfo.Request();
        request.requestCode = requestCode;
        // The keyboard is hidden and a progress dialog is shown before the call; both callbacks
        // dismiss the progress dialog.
        context.dismissInputMethod();
        context.hideSoftInput();
        context.showProgressDlg();
        service.getKdInfo(request, new IResponseListener<DaiAnOrderKDInfo.ResponseDataDicInfo>() {
            @Override
            public void onError(String resultCode, String errorMessage) {
                context.dismissProgressDlg();
            }

            @Override
            public void onSuccess(DaiAnOrderKDInfo.ResponseDataDicInfo info) {
                context.dismissProgressDlg();
                // A null info or response is ignored, which leaves the dialog open with no
                // message.
                if (info != null && info.response != null) {
                    if (info.response.isSuccess()) {
                        setKdInfo(info.response.data);
                    } else {
                        showMessageDlg(info.response.message);
                    }
                }
            }
        });
    }

    private void setKdInfo(DaiAnOrderKDInfo.ResponseProxyImpl data) {
        // Does nothing unless the reply holds at least one item, and only the first item is used.
        if (data != null && data.bizData != null && data.bizData.dataItems != null
                && !data.bizData.dataItems.isEmpty()) {
            kdName = data.bizData.dataItems.get(0).kdName;
            kdCode = data.bizData.dataItems.get(0).kdCode;
            // Points the spinner at the server's courier by name within the cached list, falling
            // back to position 0.
            tvKDName.setSelection(getDefPosition(dataItems, kdName), false);
            // The dialog closes first. The listener call is posted to a Handler on the current
            // thread's Looper with a 2000 ms delay, and the field values are read when it runs.
            cancel();
            new Handler().postDelayed(() ->
                            onConfirmListener.resultData(kdName, kdCode, kdOrderCode,
                                    data.bizData.dataItems.get(0).logisticsCode)
                    , 2000);

        }
    }


    public interface OnConfirmListener {
        void resultData(String kdName, String kdCode, String kdOrderCode, String logisticsCode);
    }


}
