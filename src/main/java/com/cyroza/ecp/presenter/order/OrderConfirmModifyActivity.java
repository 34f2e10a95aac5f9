/*
 * Lets the user set a confirmed quantity for each item of one pending order and submit those
 * quantities. The order code and item list arrive as intent extras, or from the saved state after
 * recreation, and are held in fields that the list adapter, the text watchers and the submit
 * handler all share. Each row's EditText writes its value back into the item bean through a
 * MyTextWatcher, which caps it at the ordered amount. On submit, a background task rejects any
 * item with an empty confirmed quantity; otherwise it sends all items and, if the server accepts
 * them, returns result code 1002 to the caller.
 */
package com.cyroza.ecp.presenter.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.ecp.R;
import com.cyroza.ecp.delegate.order.OrderConfirmModifyDelegate;
import com.cyroza.ecp.mode.OrderConfirmBean;
import com.cyroza.ecp.mode.OrderSearchBean;
import com.cyroza.ecp.mode.request.OrderConfirmBizParamBean;
import com.cyroza.ecp.other.net.OnRequestCallBack;
import com.cyroza.ecp.presenter.BaseActivityPresenter;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.develop.base.MyBaseAdapter;
import com.bradania.library.develop.utils.other.LogUtils;
import com.bradania.library.ui.dialog.CustomLoadingDialog2;
import com.bradania.library.ui.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 待确认订单修改订单的页面
 */

public class OrderConfirmModifyActivity extends BaseActivityPresenter<OrderConfirmModifyDelegate> {
    /**
     * Key for the order code, used both as the intent extra and as the saved-state key, so
     * initData can read it from either source.
     */
    private static final String INTENT_EXTAR_NAME = "orderCode";
    private String orderCode;
    /**
     * Starts this screen for a result with the order code and the item list as extras; the list is
     * cast to Serializable to fit in the intent. After a successful submit the caller gets result
     * code 1002 for its requestCode.
     */
    public static void actionStartWithData(Activity activity, String orderCode, List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity> orderItemsList,
                                           int requestCode){
        Intent intent = new Intent(activity, OrderConfirmModifyActivity.class);
        intent.putExtra(INTENT_EXTAR_NAME, orderCode);
        intent.putExtra(INTENT_EXTAR_NAME1, (Serializable) orderItemsList);
        activity.startActivityForResult(intent, requestCode);
    }

    private List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity> orderItemsList;
    /**
     * Key for the item list, shared by the intent extras and the saved state in the same way as
     * INTENT_EXTAR_NAME.
     */
    private static final String INTENT_EXTAR_NAME1 = "orderItemsList";

    @Override
    protected void initViewOther() {
        // The loading dialog must exist before initData runs, because initData's task shows it in
        // onPreExecute.
        customLoadingDialog2 = new CustomLoadingDialog2(mCurrentContext, true);
        viewDelegate.title_bar_back.setVisibility(View.VISIBLE);
        viewDelegate.title_bar_name.setText("订单确认明细");
        viewDelegate.setOnClickListener(this,R.id.title_bar_back,R.id.order_confirm_modify_confirm );
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null bundle means a first start, so the data comes from the intent; after recreation
        // it comes from the values saved in onSaveInstanceState.
        if(null == savedInstanceState){
            orderCode = this.getIntent().getStringExtra(INTENT_EXTAR_NAME);
            orderItemsList = (List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity>)
                    this.getIntent().getSerializableExtra(INTENT_EXTAR_NAME1);
        }else{
            orderCode = savedInstanceState.getString(INTENT_EXTAR_NAME);
            orderItemsList = (List<OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity>)
                    savedInstanceState.getSerializable(INTENT_EXTAR_NAME1);
        }
        viewDelegate.order_confirm_modify_order_code.setText("订单编码："+ orderCode);
        viewDelegate.order_confirm_modify_order_num.setText("订单明细（共"+orderItemsList.size()+"条记录）");
        // The adapter is attached only in onPostExecute, so rows are first drawn after the prefill
        // has set each item's confirm amount.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                customLoadingDialog2.show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                // Prefills every confirm amount with the ordered amount on a first start only;
                // after recreation the restored list keeps the user's edits.
                for(OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity item : orderItemsList){
                    if(null == savedInstanceState) item.setCONFIRM_AMOUNT(item.getAMOUNT());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void nothing) {
                viewDelegate.order_confirm_modify_lv.setAdapter(adapter);
                customLoadingDialog2.dismiss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current list, including amounts typed by the user, under the same keys that
        // initData reads back.
        super.onSaveInstanceState(outState);
        outState.putSerializable(INTENT_EXTAR_NAME, orderCode);
        outState.putSerializable(INTENT_EXTAR_NAME1, (Serializable) orderItemsList);
    }

    @Override
    protected void onClick(int id, View view) {
        switch (id){
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.order_confirm_modify_confirm:
                // isCommitting blocks a second submit until validation fails or the server
                // callback has run.
                if(isCommitting){
                    ToastUtils.showTextToast("正在提交请求，请不要操作");
                    return;
                }
                isCommitting = true;
                //获取所有的确认数据，然后发送请求更新
                new AsyncTask<Void, Void, List<OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity>>(){
                    @Override
                    protected List<OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity> doInBackground(Void... params) {
                        List<OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity> list = new ArrayList<>();
                        List<String> listNullConfirmAount = new ArrayList<>();
                        for(int i = 0; i < orderItemsList.size(); i++){
                            //获取到每个itemsbean
                            OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity item =
                                    orderItemsList.get(i);
                            //判断确认数量是否为空，并把序号加到listNullConfirmAount中
                            OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity confirmItem =
                                    new OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity();
                            if(TextUtils.isEmpty(item.getCONFIRM_AMOUNT())){
                                // Positions are 1-based to match the NO. labels on the rows; for
                                // example, empty amounts on the first and third items give
                                // "NO.1,NO.3" before the message text.
                                listNullConfirmAount.add("NO."+(i+1));
                            }
                            confirmItem.setAMOUNT(item.getAMOUNT());
                            confirmItem.setCONFIRM_AMOUNT(item.getCONFIRM_AMOUNT());
                            confirmItem.setMER_CODE(item.getMER_ID());
                            confirmItem.setORDER_ITEM_CODE(item.getORDER_ITEM_CODE());
                            list.add(confirmItem);
                        }
                        if(listNullConfirmAount.size() > 0){
                            String toast = "";
                            for(int i = 0 ; i < listNullConfirmAount.size() ; i++ ){
                                toast = toast + listNullConfirmAount.get(i);
                                if(i != listNullConfirmAount.size() - 1){
                                    toast = toast + ",";
                                }
                            }
                            toast = toast+"确认数量不能为空，若取消订单请填0";
                            final String toast1 = toast;
                            // doInBackground does not run on the UI thread, so the toast is posted
                            // to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showTextToast(toast1);
                                }
                            });
                            list = null;
                        }
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<OrderConfirmBizParamBean.RequestEntity.BUORDERCONFIRMPARAMEntity.CONFIRMITEMSEntity> list) {
                        // A null list means validation failed, so only the flag is cleared and no
                        // request is made.
                        if(null == list){
                            isCommitting = false;
                        }else{
                            customLoadingDialog2.show();
                            OrderConfirmBean.request(new OnRequestCallBack() {
                                @Override
                                public void callBack(String data, int status, String msg) {
                                    customLoadingDialog2.dismiss();
                                    // status 0 only means a reply arrived; the order is accepted
                                    // only when the parsed response status is "0". With any other
                                    // transport status the dialog is closed and the flag cleared
                                    // without a toast.
                                    if(status == 0){
                                        OrderConfirmBean bean = GsonUtil.jsonToObject(OrderConfirmBean.class, data);
                                        if("0".equals(bean.getResponse().getStatus())){
                                            ToastUtils.showTextToast("提交成功");
                                            // Result code 1002 tells the activity that started
                                            // this screen that the confirmation went through.
                                            OrderConfirmModifyActivity.this.setResult(1002);
                                            finish();
                                        }else{
                                            ToastUtils.showTextToast(bean.getResponse().getMessage());
                                        }
                                    }
                                    isCommitting = false;
                                }
                            }, orderCode, list);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }


    private MyAdapter adapter = new MyAdapter();
    /**
     * Rows are backed directly by orderItemsList, so edits made through the watchers land in the
     * same objects that submit and onSaveInstanceState read.
     */
    class MyAdapter extends MyBaseAdapter{
        @Override
        public int getCount() {
            return orderItemsList.size();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_order_confirm_modify, parent, false);
                viewHolder = new ViewHolder(convertView);
                // Each watcher is created once per inflated row and kept in the EditText's tag, so
                // recycled rows reuse it rather than stacking more listeners.
                MyTextWatcher myTextWatcher = new MyTextWatcher(viewHolder.item_order_cm_CONFIRM_AMOUNT);
                viewHolder.item_order_cm_CONFIRM_AMOUNT.addTextChangedListener(myTextWatcher);
                viewHolder.item_order_cm_CONFIRM_AMOUNT.setTag(myTextWatcher);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity bean =
                    orderItemsList.get(position);
            ((MyTextWatcher)viewHolder.item_order_cm_CONFIRM_AMOUNT.getTag()).setOrderitemsEntity(bean);
            viewHolder.item_order_cm_MER_NAME.setText(bean.getMER_NAME());
            viewHolder.item_order_cm_AMOUNT.setText("数量："+bean.getAMOUNT());
            viewHolder.item_order_cm_CONFIRM_AMOUNT.setText(bean.getCONFIRM_AMOUNT());
            viewHolder.item_order_cm_DELIVERY_DATE.setText("交货时间："+bean.getDELIVERY_DATE());
            viewHolder.item_order_cm_MER_ID.setText("编码"+bean.getMER_ID());
            viewHolder.item_order_cm_PRICE_AFTAX.setText("含税单价："+bean.getPRICE_AFTAX());
            viewHolder.item_order_cm_TOTAL_PRICE.setText("含税总价："+bean.getTOTAL_PRICE());
            viewHolder.item_order_cm_UNIT.setText("单位："+bean.getUNIT());
            viewHolder.item_order_cm_num.setText("NO."+(position+1));
            return convertView;
        }
    }

    /**
     * Holds one row's views; the constructor has xUtils fill each annotated field from the
     * inflated layout.
     */
    static class ViewHolder{
        @ViewInject(R.id.item_order_cm_num)
        public TextView item_order_cm_num;
        @ViewInject(R.id.item_order_cm_MER_NAME)
        public TextView item_order_cm_MER_NAME;
        @ViewInject(R.id.item_order_cm_AMOUNT)
        public TextView item_order_cm_AMOUNT;
        @ViewInject(R.id.item_order_cm_CONFIRM_AMOUNT)
        public EditText item_order_cm_CONFIRM_AMOUNT;
        @ViewInject(R.id.item_order_cm_DELIVERY_DATE)
        public TextView item_order_cm_DELIVERY_DATE;
        @ViewInject(R.id.item_order_cm_MER_ID)
        public TextView item_order_cm_MER_ID;
        @ViewInject(R.id.item_order_cm_PRICE_AFTAX)
        public TextView item_order_cm_PRICE_AFTAX;
        @ViewInject(R.id.item_order_cm_TOTAL_PRICE)
        public TextView item_order_cm_TOTAL_PRICE;
        @ViewInject(R.id.item_order_cm_UNIT)
        public TextView item_order_cm_UNIT;
        ViewHolder(View convertView){
            x.view().inject(this, convertView);
        }
    }

    /**
     * Keeps the bound item's confirm amount in step with its EditText; tv is that same EditText,
     * used to overwrite input that exceeds the ordered amount.
     */
    class MyTextWatcher implements TextWatcher{
        private OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity orderitemsEntity;
        TextView tv;
        public MyTextWatcher(TextView tv){
            this.tv = tv;
        }
        public OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity getOrderitemsEntity() {
            return orderitemsEntity;
        }
        public void setOrderitemsEntity(OrderSearchBean.ResponseEntity.DataEntity.BUORDERQUERYRESULTEntity.ORDERSEntity.ORDERITEMSEntity orderitemsEntity) {
            this.orderitemsEntity = orderitemsEntity;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.d("beforeTextChanged"+s+"_"+start+"_"+after+"_"+count);
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text counts as 0 for the limit check but is stored as an empty string, which
            // submit then reports as missing.
            int value = 0;
            if(!TextUtils.isEmpty(s.toString())){
                value = Integer.parseInt(s.toString());
            }
            int amount = Integer.parseInt(orderitemsEntity.getAMOUNT());
            // Example: with an ordered amount of 5, typing 8 shows a toast and sets the field to
            // "5". That setText re-enters this method with 5, which stores "5", and this outer
            // call then stores "5" as well.
            if(value > amount){
                ToastUtils.showTextToast("确认数量超过订单数量，最大为"+amount);
                tv.setText(""+amount);
                value = amount;
            }
            if(!TextUtils.isEmpty(s.toString())){
                // The value is stored as a parsed integer, so typing "007" stores "7" even though
                // the field still shows "007".
                orderitemsEntity.setCONFIRM_AMOUNT(""+value);
            }else{
                orderitemsEntity.setCONFIRM_AMOUNT("");
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * Shared by the initial prefill task and the submit request, each of which shows it and later
     * dismisses it.
     */
    private CustomLoadingDialog2 customLoadingDialog2;
    private boolean isCommitting;
}
