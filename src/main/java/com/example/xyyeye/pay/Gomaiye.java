/*
 * Runs a membership purchase screen that loads package prices from a server, lets a logged-in user
 * pick a package and a payment method, and starts an Alipay or WeChat payment for the chosen goods
 * id. onCreate binds views through initid, starts the asynchronous price request whose callback
 * fills the price labels and sets isgetprice, then hides payment rows according to
 * Myaplctn.paycod. Package taps in selectbtn update the shared goodsid and the pay button text,
 * and the pay button posts userid plus goodsid to one of two order endpoints. An Alipay result
 * comes back through handler on the main thread; on success shenhe asks the server for the new
 * membership state, writes it to the "eyemod" SharedPreferences and reopens MainActivity. Network
 * callbacks run off the main thread, so every UI change from them goes through runOnUiThread.
 */
package com.example.xyyeye.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alipay.sdk.app.AlipayApi;
import com.alipay.sdk.app.PayTask;
import com.example.xyyeye.Login;
import com.example.xyyeye.MainActivity;
import com.example.xyyeye.Myaplctn;
import com.example.xyyeye.R;
import com.example.xyyeye.other.Dialogaddweixin;
import com.example.xyyeye.other.Tipsdialog;
import com.example.xyyeye.pay.alpay.PayResult;
import com.example.xyyeye.pay.wxpay.WxPayBean;
import com.example.xyyeye.util.Common;
import com.example.xyyeye.util.Webviewn;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Gomaiye extends AppCompatActivity {
    /**
     * Package tiles, one per goods id; lastbtn always points at the tile currently drawn as
     * selected, so changebg can restore its background before highlighting another.
     */
    private ImageButton rdbtn1,rdbtn2,rdbtn3,rdbtn4,rdbtn5,rdbtn10,rdbtn20,rdbtn30,rdbtn40,rdbtn50,lastbtn;
    private TextView contentv;
    private Button paybtn;
    private RelativeLayout zfb_pay,wx_pay;
    /**
     * radiobtn1 picks Alipay and radiobtn2 picks WeChat; selectbtn keeps them exclusive by
     * unchecking the other one by hand, and the pay button reads them in that order.
     */
    private RadioButton radiobtn1,radiobtn2;

    private RadioGroup radioGroupPayment;
    private RadioButton radioButtonAlipay, radioButtonWeChat;
    //价格
    private TextView price1,price2,price3,price4,price5;
    private TextView price10,price20,price30,price40,price50;
    /**
     * Price strings copied from the price JSON by onu; they are used in the pay button label and
     * stay unset until that request succeeds.
     */
    private String pr1,pr2,pr3,pr4,pr5;
    private String pr10,pr20,pr30,pr40,pr50;
    /**
     * Total the user has already paid, read from preferences as a string; it decides whether the
     * long-term package row is shown and is appended to that row's price label.
     */
    private int paymoney;
    private RelativeLayout price_forever_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gomaiye);
        ActionBar actionBar= getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must be assigned before the paymoney read below and before showonui2l opens an editor on
        // it.
        preferences = getSharedPreferences("eyemod", MODE_PRIVATE);
        // Views are bound first because the price callback and the paycod branches below both
        // write into them.
        initid();
        getprice();


        Log.e("111111111111",preferences.getString("paymoney","0"));
        // The stored value must be an integer string; with nothing stored the default "0" gives 0.
        paymoney=Integer.parseInt(preferences.getString("paymoney","0"));
        // For example, a stored "45" hides the long-term row, while "60" or more leaves it
        // visible; INVISIBLE keeps the row's space in the layout.
        if (paymoney<60){
            //如果小于60元，则隐藏
            price_forever_parent=findViewById(R.id.price_forever_parent);
            price_forever_parent.setVisibility(View.INVISIBLE);
        }
        // Bound here, before the branches below, because showfeiyiliao writes into it.
        yiliaotext=findViewById(R.id.yiliaotext);
        //充值关闭
        if (Myaplctn.paycod==0){
            // paycod 0 hides the whole package list and the pay button and only reveals the notice
            // text; 2 hides the Alipay row, 3 the WeChat row, 8 only logs, and any other value
            // leaves every row visible.
            scrol_all.setVisibility(View.GONE);
            paybtn.setVisibility(View.GONE);
            yiliaotext.setVisibility(View.VISIBLE);

        }
        //支付宝充值关闭
        else if (Myaplctn.paycod==2){
            // Alipay row hidden; WeChat remains the only visible method.
            zfb_pay.setVisibility(View.GONE);
            showfeiyiliao();
        }

        //微信充值关闭
        else if (Myaplctn.paycod==3){
            // WeChat row hidden; Alipay remains the only visible method.
            wx_pay.setVisibility(View.GONE);
            showfeiyiliao();
        }
        //正常充值
        else if (Myaplctn.paycod==8){
            Log.e("正常","5");
        }

        //isshowmianze为1或3时显示免责声明
        if (Myaplctn.isshowmianze==1){
            // isshowmianze 1 or 3 shows the disclaimer; calling showfeiyiliao again after a paycod
            // branch already did only sets the same text a second time.
            showfeiyiliao();
        } else if (Myaplctn.isshowmianze==3){
            showfeiyiliao();
        }





        // 设置按钮点击监听
        paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three checks in order: prices must have loaded, the user must be logged in (uid
                // above zero), then a method must be checked; with neither radio checked the
                // method dialog is shown instead.
                if (isgetprice){
                    if (Myaplctn.uid >0){
                        // If both radios were somehow checked, Alipay wins because it is tested
                        // first.
                        if (radiobtn1.isChecked()) {
                            // 调用支付宝支付接口
                            alpay();
                            showToast(Gomaiye.this, "支付宝支付");
                        } else if (radiobtn2.isChecked()) {
                            // 调用微信支付接口
                            wxpay();
                            showToast(Gomaiye.this, "微信支付");
                        }
                        else {
                            // 显示支付方式选择对话框
                            showDialog();
                        }

                    }
                    else {
                        // The dialog text is handed over through the static Common.dialogcontent,
                        // so it must be set before the dialog is built; the Login screen is then
                        // opened as well.
                        Common.dialogcontent="您还未登录，请登录后再购买";
                        new Dialogaddweixin(Gomaiye.this,R.style.dialog,1).show();
                        Intent intent1 = new Intent(Gomaiye.this, Login.class);
                        startActivity(intent1);
                    }

                }
                else {
                    showToast(Gomaiye.this, "暂未获取到价格，请稍等或联系客服");
                }

            }
        });
        //初始化支付sdk
        AlipayApi.registerApp(this,"ALIPAY_APP_ID");
    }

    /**
     * Opened in onCreate on the "eyemod" file; shared with the membership refresh that writes
     * status and times into it.
     */
    SharedPreferences preferences;
    private TextView yiliaotext;

    /**
     * Reveals the notice view and replaces its layout text with the fixed disclaimer.
     */
    private void showfeiyiliao() {
        yiliaotext.setVisibility(View.VISIBLE);
        yiliaotext.setText("*本软件仅为游戏软件，非医药和器械，不代表亦无宣传其它特殊作用");
    }

    //默认商品ID是15
    private int goodsid=15;

    /**
     * Posts userid and the current goodsid as a form, expects JSON with a code, a data object of
     * WeChat payment fields and a msg, and on code 200 fills a WxPayBean and hands it to
     * startWechatPay.
     */
    private void wxpay() {
        int id = Myaplctn.uid;
        // Created before the request and captured by the callback, so it is never null; the later
        // check relies on appid alone to tell whether the fields were filled.
        WxPayBean payBean = new WxPayBean();
        OkHttpClient okHttpClient = new OkHttpClient();//创建OkHttpClient对象。
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url("http://203.0.113.10/public/index.php/wxpay/wxpay/wx");//请求接口。


        RequestBody requestBody = new FormBody.Builder()
                .add("userid", String.valueOf(id))//传递键值对参数
                .add("goodsid", String.valueOf(goodsid))//商品ID
                .build();
        requestBuilder.post(requestBody);

        Request request = requestBuilder.build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every message below
        // goes through a runOnUiThread helper.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                showonui(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // The body can only be read once; the same string is parsed here and logged at the
                // end.
                String result = response.body().string();
                Log.e("00000000Goumai=>", result.toString());
                try {
                    JSONObject data = new JSONObject(result);
                    // toString before parseInt accepts the code as either a JSON number or a
                    // string, e.g. 200 and "200" both pass; a missing key throws JSONException and
                    // lands in the catch.
                    Object code = data.get("code");//获取服务器返回的状态
                    if (code != null && Integer.parseInt(code.toString()) == 200) {
                        //填充支付信息
                        JSONObject jdata = data.getJSONObject("data");
                        // getJSONObject throws instead of returning null when data is absent, so
                        // that case also ends in the catch and payBean stays empty.
                        if (jdata != null) {
                            payBean.setAppid(jdata.getString("appid"));
                            payBean.setPartnerid(jdata.getString("partnerid"));
                            payBean.setPrepayid(jdata.getString("prepayid"));
                            payBean.setPack(jdata.getString("package"));
                            payBean.setNoncestr(jdata.getString("noncestr"));
                            payBean.setSign(jdata.getString("sign"));
                            payBean.setTimestamp(jdata.getString("timestamp"));
                        }
                        Log.e("Goumai=>", payBean.toString());

                    } else {
                        // Non-200 replies are expected to carry msg, whose text is appended to the
                        // toast.
                        Object msg = data.get("msg");//获取值
                        //失败
                        showtoast("服失败：请重试,或联系客服:" + msg.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showtoast("本地josn失败：请重试！");
                }
                // appid is only set in the success path, so any server or parse failure ends here
                // with a second toast after the first.
                if (payBean != null && payBean.getAppid() != null) {
                    startWechatPay(payBean);
                } else {
                    showtoast("调用支付失败：请重试，或联系客服");
                }

                // Only logs the raw reply on the main thread.
                showonui(result);
            }
        });

    }
    /**
     * Registers the WeChat app id and builds a PayReq from the server-signed partner, prepay,
     * nonce, timestamp and sign fields; appId and packageValue come from constants here rather
     * than from the bean. sendReq returning false means the request could not be sent, and the
     * toast is posted to the UI thread because this runs inside the network callback.
     */
    private void startWechatPay(WxPayBean wxPayBean) {
        IWXAPI api= WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        //注册微信开放平台申请的APPID
        api.registerApp( "WECHAT_APP_ID" );
        PayReq payRequest = new PayReq();
        payRequest.appId = "WECHAT_APP_ID";
        payRequest.partnerId = wxPayBean.getPartnerid();
        payRequest.prepayId = wxPayBean.getPrepayid();
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = wxPayBean.getNoncestr();
        payRequest.timeStamp = wxPayBean.getTimestamp();
        payRequest.sign = wxPayBean.getSign();
        Log.d("Goumaiye","开始调用支付。。。。");
        boolean isSuccess = api.sendReq(payRequest);
        if (isSuccess) {
            // 请求成功处理
            Log.d("Goumaiye","api.sendReq(payRequest)");
        } else {
            // 在网络回调线程中调用，提示需切到主线程
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Gomaiye.this, "请查看您是否安装微信", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }
    /**
     * Posts the same userid and goodsid form to the Alipay order endpoint and treats the whole
     * reply body as the signed order string for the Alipay SDK.
     */
    private void alpay() {

        int uid =Myaplctn.uid;
        Log.e("String.valueOf(uid)：", String.valueOf(uid));
        Log.e("goodsid:", String.valueOf(goodsid));
        OkHttpClient okHttpClient = new OkHttpClient();//创建OkHttpClient对象。
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url("http://203.0.113.10/index.php/index/index/xm");//请求接口。


        RequestBody requestBody = new FormBody.Builder()
                .add("userid", String.valueOf(uid))//传递键值对参数
                .add("goodsid", String.valueOf(goodsid))//商品ID
                .build();
        requestBuilder.post(requestBody);

        Request request = requestBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                showonui(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                final String orderInfo = response.body().string();   // 订单信息
                //发起支付的异步请求
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask payTask = new PayTask(Gomaiye.this);
                        Map<String, String> result = payTask.payV2(orderInfo,true);
                        // The result map is sent to handler so that the outcome is shown on the
                        // main thread.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                //启动线程
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                showonui(orderInfo);
            }
        });

    }



    /**
     * what value that tags Alipay results posted by the pay thread; handler acts on no other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
@SuppressLint("HandlerLeak")
Handler handler = new Handler() {
    @SuppressLint("SetTextI18n")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {  //开始支付的msg标志
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);  // 获取支付的结果
                // 对于支付结果，应以异步通知为准
                String resultInfo = payResult.getResult();//同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus(); //支付状态

                // Only status "9000" counts as success; any other status, including a user cancel,
                // shows the failure dialog and logs the result.
                if (TextUtils.equals(resultStatus, "9000")) {  // 如果支付成功
                    Toast.makeText(Gomaiye.this, "支付成功", Toast.LENGTH_SHORT).show();
                    Common.dialogcontent="支付成功，如仍无法使用可点左上角更新权限，或联系客服";
                    new Tipsdialog(Gomaiye.this,R.style.dialog).show();
                    //获取最新使用状态
                    shenhe();

                } else {  // 支付失败
                    Common.dialogcontent="支付失败，如有问题请联系客服";
                    new Tipsdialog(Gomaiye.this,R.style.dialog).show();
                    Toast.makeText(Gomaiye.this, "支付失败", Toast.LENGTH_SHORT).show();
                    Log.e("支付状态", "支付失败：" + payResult);  // 日志中打印支付结果
                }
                break;
            }
            default:
                break;
        }
    }
};

    /**
     * Short toast used by the pay button and the method dialog after a payment call starts.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One-button alert with no dismiss listener.
     */
    private static void showAlert(Context context, String message) {
        showAlert(context, message, null);
    }

    /**
     * The listener may be null; the confirm button has no click action of its own and just closes
     * the dialog.
     */
    private static void showAlert(Context context, String message, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("R.string.confirm确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * One listener class for every clickable view on the screen, with a new instance per view; it
     * branches on the view id. Package tiles set the highlight, description, goodsid and button
     * label and show a Tipsdialog with the same text; the payment rows set the radios, and the
     * agreement link opens a web page.
     */
    private class selectbtn implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int vid= v.getId();
            if (vid==R.id.pay_radioBtn1){
                changebg(rdbtn1);
                contentv.setText("经济版月费会员，30天使用权限,基础课程+立体3d+12个游戏项目");
                // Tile to goods id mapping: tiles 1 to 5 give 1, 5, 6, 7, 8 and tiles 10 to 50
                // give 15, 16, 17, 18, 19; this id is what the order requests send.
                goodsid=1;
                paybtn.setText("立即支付 ￥ "+pr1+" 元");
                Common.dialogcontent= "经济版月费会员，30天使用权限,基础课程+立体3d+12个游戏项目";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }

            else if (vid==R.id.pay_radioBtn2){
                changebg(rdbtn2);
                contentv.setText("开通二个月送一个月共90天，基础课程+立体3d+12个游戏项目");
                goodsid=5;
                paybtn.setText("立即支付 ￥ "+pr2+" 元");
                Common.dialogcontent= "开通二个月送一个月共90天，基础课程+立体3d+12个游戏项目";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn3){
                changebg(rdbtn3);
                contentv.setText("180天使用权限，开通越久，越优惠！基础课程+立体3d+12个游戏项目");
                goodsid=6;
                paybtn.setText("立即支付 ￥ "+pr3+" 元");
                Common.dialogcontent= "180天使用权限，开通越久，越优惠！基础课程+立体3d+12个游戏项目";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn4){
                changebg(rdbtn4);
                contentv.setText("开通1年权限，开通越久，越优惠！基础课程+立体3d+12个游戏项目");
                goodsid=7;
                paybtn.setText("立即支付 ￥ "+pr4+" 元");
                Common.dialogcontent= "开通一年权限，开通越久，越优惠！基础课程+立体3d+12个游戏项目";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn5){
                changebg(rdbtn5);
                contentv.setText("经济版长期会员，开通越久，越优惠！基础课程+立体3d+12个游戏项目");
                goodsid=8;
                paybtn.setText("立即支付 ￥ "+pr5+" 元");
                Common.dialogcontent= "经济版长期会员，开通越久，越优惠！基础课程+立体3d+12个游戏项目";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn10){
                changebg(rdbtn10);
                contentv.setText("专业版，月卡会员，30天使用权限,总共100余款游戏项目+不断更新增加");
                goodsid=15;
                paybtn.setText("立即支付 ￥ "+pr10+" 元");
                Common.dialogcontent= "专业版，月费会员，30天使用权限,总共100余款游戏项目+不断更新增加";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn20){
                changebg(rdbtn20);
                contentv.setText("专业版会员，开通二个月送一个月共90天，总共100余款游戏项目+不断更新增加");
                goodsid=16;
                paybtn.setText("立即支付 ￥ "+pr20+" 元");
                Common.dialogcontent= "专业版会员，开通二个月送一个月共90天，总共100余款游戏项目+不断更新增加";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn30){
                changebg(rdbtn30);
                contentv.setText("专业版，半年卡会员，180天使用权限,总共100余款游戏项目+不断更新增加");
                goodsid=17;
                paybtn.setText("立即支付 ￥ "+pr30+" 元");
                Common.dialogcontent= "专业版，半年卡会员，180天使用权限,总共100余款游戏项目+不断更新增加";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn40){
                changebg(rdbtn40);
                contentv.setText("专业版，年卡会员，366天使用权限,总共100余款游戏项目+不断更新增加");
                goodsid=18;
                paybtn.setText("立即支付 ￥ "+pr40+" 元");
                Common.dialogcontent= "专业版，月费会员，366天使用权限,总共100余款游戏项目+不断更新增加";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.pay_radioBtn50){
                changebg(rdbtn50);
                contentv.setText(
                        "专业版，永久会员，10年使用权限,总共100余款游戏项目+不断更新增加,可以联系客服补差价，减掉上一次所付的钱"
                );
                goodsid=19;
                paybtn.setText("立即支付 ￥ "+pr50+" 元");
                Common.dialogcontent=
                        "专业版，永久会员，10年使用权限,总共100余款游戏项目+不断更新增加,可以联系客服补差价，减掉上一次所付的钱";
                md = new Tipsdialog(Gomaiye.this, R.style.dialog);
                md.show();
            }
            else if (vid==R.id.radiobtn1||vid == R.id.zfb_pay){
                Log.e("9999999","支付宝选择1");
                if (radiobtn1.isChecked()){
                    radiobtn2.setChecked(false);
                    Log.e("9999999","支付宝选择2");
                }
                else {
                    radiobtn1.setChecked(true);
                    radiobtn2.setChecked(false);
                    Log.e("9999999","支付宝选择3");
                }
            }
            else if (vid==R.id.radiobtn2||vid == R.id.wx_pay){
                Log.e("9999999","微信选择1");
                if (radiobtn2.isChecked()){
                    radiobtn1.setChecked(false);
                    Log.e("9999999","微信选择2");
                }
                else {
                    radiobtn1.setChecked(false);
                    radiobtn2.setChecked(true);
                    Log.e("9999999","微信选择3");
                }
            }

            else if (vid==R.id.pay_xieyi){
                //跳转到web页面
                Intent intent1 = new Intent(Gomaiye.this, Webviewn.class);
                // Webviewn reads the page address from the "url" extra.
                intent1.putExtra("url", "https://www.shop.example/web/eyevipgoumaixieyi.html");
                startActivity(intent1);
            }
        }
        /**
         * Restores the previous tile's normal background, highlights the new one and remembers it;
         * relies on lastbtn having been set in initid.
         */
        private void changebg(ImageButton selbtn){
            Gomaiye.this.lastbtn.setBackground(getDrawable(R.drawable.yuanjiao_pay));//恢复
            selbtn.setBackground(getDrawable(R.drawable.yuanjiao_pay_select));//选中
            Gomaiye.this.lastbtn=selbtn;

        }
    }
    /**
     * Binds every view and attaches a selectbtn to each clickable one; it must run before anything
     * reads these fields.
     */
    private void initid() {
        contentv=findViewById(R.id.pay_content);
        paybtn=findViewById(R.id.paybtn);
        rdbtn1=findViewById(R.id.pay_radioBtn1);    rdbtn2=findViewById(R.id.pay_radioBtn2);
        rdbtn3=findViewById(R.id.pay_radioBtn3);    rdbtn4=findViewById(R.id.pay_radioBtn4);
        rdbtn5=findViewById(R.id.pay_radioBtn5);

        rdbtn10=findViewById(R.id.pay_radioBtn10);rdbtn20=findViewById(R.id.pay_radioBtn20);
        rdbtn30=findViewById(R.id.pay_radioBtn30);  rdbtn40=findViewById(R.id.pay_radioBtn40);
        rdbtn50=findViewById(R.id.pay_radioBtn50);

        zfb_pay = findViewById(R.id.zfb_pay);
        radiobtn1 = findViewById(R.id.radiobtn1);
        radiobtn2 = findViewById(R.id.radiobtn2);
        wx_pay = findViewById(R.id.wx_pay);


        price1=findViewById(R.id.price1);   price2=findViewById(R.id.price2);
        price3=findViewById(R.id.price3);   price4=findViewById(R.id.price4);
        price5=findViewById(R.id.price5);

        price10=findViewById(R.id.price10);  price20=findViewById(R.id.price20);
        price30=findViewById(R.id.price30);  price40=findViewById(R.id.price40);
        price50=findViewById(R.id.price50);


        // Ten package tiles, each with its own selectbtn instance.
        rdbtn1.setOnClickListener(new selectbtn());    rdbtn2.setOnClickListener(new selectbtn());
        rdbtn3.setOnClickListener(new selectbtn());    rdbtn4.setOnClickListener(new selectbtn());
        rdbtn5.setOnClickListener(new selectbtn());

        rdbtn10.setOnClickListener(new selectbtn());    rdbtn20.setOnClickListener(new selectbtn());
        rdbtn30.setOnClickListener(new selectbtn());    rdbtn40.setOnClickListener(new selectbtn());
        rdbtn50.setOnClickListener(new selectbtn());


        //默认选中专业版月卡
        rdbtn10.setBackground(getDrawable(R.drawable.yuanjiao_pay_select));

          pay_xieyi=findViewById(R.id.pay_xieyi);  pay_xieyi.setOnClickListener(new selectbtn());

        // Starts the highlight on the professional monthly tile, matching the default goodsid of
        // 15.
        lastbtn=rdbtn10;
        zfb_pay.setOnClickListener(new selectbtn());
        wx_pay.setOnClickListener(new selectbtn());
        radiobtn1.setOnClickListener(new selectbtn());
        radiobtn2.setOnClickListener(new selectbtn());
        // Bound here because onCreate hides it when paycod is 0, after this method returns.
        scrol_all=findViewById(R.id.scrol_all);

    }
    /**
     * Holds the most recent package Tipsdialog; each tile tap replaces it with a new one.
     */
    private Tipsdialog md;

    private ScrollView scrol_all;
    private TextView pay_xieyi;

    /**
     * Pager adapter that returns fragments by position from the list given at construction; the
     * count is the list size.
     */
    private class myAdatpter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public myAdatpter(FragmentManager manager, List<Fragment> fragments){
            super(manager);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Only logs the given text, on the main thread.
     */
    private void showonui(final String messg){
        this.runOnUiThread(new Runnable() {
            public void run() {
                Log.e("服务器返回的订单信息：",messg);

            }
        });
    }
//是否已获取到价格
    boolean isgetprice=false;
//获取价格
private void getprice() {
    // Fetches all package prices with a GET; success hands the body to onu and failure shows an
    // error toast through showerronui.
    OkHttpClient okHttpClient = new OkHttpClient();

    final Request request = new Request.Builder()
            .url("http://203.0.113.10/public/index.php/adm/manager/getprice3")
             .get()//默认就是GET请求，可以不写
            .build();
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            showerronui(e.getMessage());

        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // Read on the worker thread; parsing and view updates happen in onu on the main
            // thread.
            String result=response.body().string();
            onu(result);
        }
    });

}
    /**
     * Parses the price JSON on the main thread. Keys map as id1, id2, id5, id6 and id9 to pr1 to
     * pr5, and id10, id20, id50, id60 and id70 to pr10 to pr50. isgetprice is set only after all
     * ten keys are read; a missing key throws at that point, leaving earlier labels filled, later
     * ones empty and paying blocked.
     */
    private void onu(final String messg){
        this.runOnUiThread(new Runnable() {
            public void run() {

                try{

                    JSONObject jsonObject=new JSONObject(messg);
                    pr1=jsonObject.get("id1").toString();
                    price1.setText(pr1+" 元");

                    pr2=jsonObject.get("id2").toString();
                    price2.setText(pr2);

                    pr3=jsonObject.get("id5").toString();
                    price3.setText(pr3);

                    pr4=jsonObject.get("id6").toString();
                    price4.setText(pr4);

                    pr5=jsonObject.get("id9").toString();
                    price5.setText(pr5+" 元");

                    pr10=jsonObject.get("id10").toString();
                    // The button label is set to pr10 because the professional monthly tile is
                    // selected by default.
                    price10.setText(pr10+" 元");  paybtn.setText("立即支付 ￥ "+pr10+" 元");

                    pr20=jsonObject.get("id20").toString();
                    price20.setText(pr20);

                    pr30=jsonObject.get("id50").toString();
                    price30.setText(pr30);

                    pr40=jsonObject.get("id60").toString();
                    price40.setText(pr40);

                    pr50=jsonObject.get("id70").toString();
                    // Shows the price and the amount already paid joined by a dash, e.g. "500-45"
                    // for pr50 "500" and paymoney 45; no subtraction is done.
                    price50.setText(pr50+"-"+paymoney);



                    isgetprice=true;

                }catch (JSONException e){

                    Toast.makeText(Gomaiye.this,"获取价格失败："+e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }

        });
    }
    /**
     * Error toast for the price request, posted to the main thread because it is called from the
     * OkHttp worker.
     */
    private void showerronui(final String messg){
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Gomaiye.this,"获取价格失败："+messg,Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the user id as "iid" to the membership status endpoint and passes the reply to
     * showonui2l; without a login it only shows a toast.
     */
    private void shenhe() {
    String info=String.valueOf(Myaplctn.uid);
       if (Myaplctn.uid >0){
           OkHttpClient okHttpClient = new OkHttpClient();//创建OkHttpClient对象。
           Request.Builder requestBuilder = new Request.Builder();
           requestBuilder.url("http://203.0.113.10/public/index.php/adm/login/shenhenew");//请求接口。
           RequestBody requestBody = new FormBody.Builder()

                   .add("iid", info)
                   .build();//传递请求体
           requestBuilder.post(requestBody);
           Request request = requestBuilder.build();

           okHttpClient.newCall(request).enqueue(new Callback() {
               @Override
               public void onFailure(@NonNull Call call, @NonNull IOException e) {
                   showtoast(e.getMessage());
               }

               @Override
               public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                   String result = response.body().string();
                   showonui2l(result);
               }

           });
       }
       else {
           Toast.makeText(Gomaiye.this,"您还未登录",Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Applies the membership reply on the main thread. cod 9 is shown as a failure; cod 5 also
     * clears uid and vip, logging the user out in memory; any other cod is taken as success, and
     * stu becomes the vip level.
     */
    private void showonui2l(final String mess) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    JSONObject json=new JSONObject(mess);

                    String msg=json.get("msg").toString();
                    int cod=Integer.parseInt(json.get("cod").toString());


                    if (cod==9){
                        Toast.makeText(Gomaiye.this,"失败："+cod+msg,Toast.LENGTH_SHORT).show();
                    }

                    else if (cod==5){
                        Myaplctn.uid =0;
                        Myaplctn.vip =0;
                        Toast.makeText(Gomaiye.this,"失败："+cod+msg,Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        SharedPreferences.Editor editor= preferences.edit();//获取编辑器
                        int vipmc=Integer.parseInt(json.get("stu").toString());
                        // Any JSONException here is only printed, so none of the later fields are
                        // written.
                        int oldvip=Myaplctn.vip;
                       Myaplctn.vip =vipmc;
                        if (Myaplctn.vip >0){
                            // overtim is in seconds and stored unchanged as viptime.
                            Myaplctn.viptime =Long.parseLong(json.get("overtim").toString());
                            editor.putLong("viptime",Myaplctn.viptime);
                            // Seconds times 1000 gives milliseconds for comparison with the clock;
                            // e.g. overtim 100 is far in the past, so vip drops to 0 while viptime
                            // is still saved.
                            if (Myaplctn.viptime *1000-System.currentTimeMillis()<0){
                               Myaplctn.vip =0;
                            }
                        }
                        // Saves the level after the expiry check, so an expired membership is
                        // stored as 0.
                        editor.putInt("status", Myaplctn.vip);
                        //判断是否有使用时长
                        if (json.get("usedtime").toString().length()>5){
                            editor.putLong("usedtime",Long.parseLong(json.get("usedtime").toString()));
                        }
                        //是否有使用缴费时长,有的话更新
                        if (json.get("paytime").toString().length()>5){
                            Myaplctn.paytime=Long.parseLong(json.get("paytime").toString());
                            editor.putLong("paytime",Myaplctn.paytime);
                        }
                        Toast.makeText(Gomaiye.this, "目希"+msg+"vip"+ Myaplctn.vip, Toast.LENGTH_SHORT).show();
                        // startActivity only queues the launch, so commit below finishes writing
                        // the preferences before MainActivity runs.
                        Intent intent = new Intent(Gomaiye.this, MainActivity.class);
                        startActivity(intent);
                        editor.commit();
                        finish();
                    }

                }catch (JSONException e){e.printStackTrace();}

            }
        });
    }
    /**
     * Toast prefixed with a connection error label, posted to the main thread because it is called
     * from network callbacks.
     */
    private void showtoast(final String messg){
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Gomaiye.this,"联接错误："+messg,Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Builds the method dialog from dialog_payment; its confirm button starts Alipay or WeChat
     * according to the checked radio and does nothing if none is checked.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        builder.setView(dialogView);

        // Re-bound on each call, so it always refers to the dialog currently shown.
        radioGroupPayment = dialogView.findViewById(R.id.radioGroupPayment);

        // 设置确认按钮点击监听
        Button buttonConfirmPayment = dialogView.findViewById(R.id.buttonConfirmPayment);
        buttonConfirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选中的支付方式
                int checkedRadioButtonId = radioGroupPayment.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.radioButtonAlipay) {
                    // 调用支付宝支付接口
                    alpay();
                    showToast(Gomaiye.this, "支付宝支付");
                } else if (checkedRadioButtonId == R.id.radioButtonWeChat) {
                    // 调用微信支付接口
                    wxpay();
                    showToast(Gomaiye.this, "微信支付");
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
