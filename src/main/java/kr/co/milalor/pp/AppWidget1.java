/*
 * Shows a home-screen widget with a user's meter reading and charge, fetched from a web API using
 * credentials the app has stored. onReceive turns each update broadcast into onUpdate for every
 * placed widget. onUpdate builds one RemoteViews, makes a tap open MainActivity, then runs
 * widgetUserInfoCheck for each widget id. That check reads the "AMI_WIDGET" preferences and either
 * shows the logged-out layout at once or calls setApiData, whose asynchronous callback fills the
 * text views and pushes them to the widget. The fields are state shared by these calls, so
 * onUpdate must set context, appWidgetManager and views before the other methods run.
 */
package kr.co.milalor.pp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWidget1 extends AppWidgetProvider {

    /**
     * context, appWidgetManager, views and appWidgetId are assigned in onUpdate and read by the
     * other methods and by the network callback, so onUpdate must run first.
     */
    Context context;
    AppWidgetManager appWidgetManager;
    RemoteViews views;
    int appWidgetId;
    /**
     * Content type of the POST body built in setApiData.
     */
    MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    String widgetUrl = "https://widget-api.example:8030/api/widget/widget";

    String TAG2 = "TAG2===>";
    /**
     * Holds the last "error_code" from a response; only "OK" leads to a widget update.
     */
    String error_code = "";
    /**
     * Hold the credentials read from preferences and the values of the last successful response;
     * they stay empty until one arrives, and each new answer overwrites them.
     */
    String userId = "", userVal = "", F_AP_QT = "", TOTAL_CHARGE = "",
           BILL_LEVEL = "", UNIT = "", LHV_CLCD = "", CNTR_KND_CD = "";

    //최초실행 = 위젯설치/메인호출
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] arrWidgetIds) {
        Log.d(TAG2, "onUpdate() 설치/메인호출/30분단위 업데이트 호출");
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget1);

        //위젯영역 클릭시 메인실행
        Intent i = new Intent(context, MainActivity.class);
        // Request code 0 with an explicit intent, so every widget id shares this same tap action;
        // FLAG_IMMUTABLE stops the sender's intent from being altered when it fires.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layoutTop, pi);

        //위젯실행/다중실행시 각각업데이트
        for (int id : arrWidgetIds) {
            Log.d(TAG2, "appWidgetId: "+id);
            // Must be set before widgetUserInfoCheck, which reads the field to know which widget
            // to update.
            appWidgetId = id; //단일위젯 아이디사용
            widgetUserInfoCheck();
        }
    }

    //사용자정보 SharePreference 체크
    public void widgetUserInfoCheck() {

        Log.d(TAG2, "widgetUserInfoCheck() 사용자정보 체크 ");
        SharedPreferences shared = context.getSharedPreferences("AMI_WIDGET", Context.MODE_PRIVATE);
        userId = shared.getString("userId", ""); //저장된데이터 접근
        userVal = shared.getString("userVal", "");
        Log.d(TAG2, "userId: "+userId+"");
        Log.d(TAG2, "userVal: "+(userVal.isEmpty() ? "" : "****"));

            //아이디존재시
            if (!"".equals(userId) && !"".equals(userVal)) {
                Log.d(TAG2, "로그인 상태 ");
                views.setViewVisibility(R.id.layout1, View.VISIBLE); //위젯표시
                views.setViewVisibility(R.id.layout2, View.VISIBLE);
                views.setViewVisibility(R.id.layout3, View.GONE);
                // The widget is not pushed here; the visibility changes above reach the screen
                // only when the network answer updates the widget.
                setApiData();
            }
            //아이디없음
            else {
                Log.d(TAG2, "아이디없음 로그아웃 상태");
                views.setViewVisibility(R.id.layout1, View.GONE);
                views.setViewVisibility(R.id.layout2, View.GONE);
                views.setViewVisibility(R.id.layout3, View.VISIBLE);
                // The logged-out state needs no network call, so the widget is pushed right away.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
    }

    //REST API 데이터수신
    public void setApiData() {

        Log.d(TAG2, "widgetUrl: "+widgetUrl);
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();

        try {
            // The body becomes a JSON object with keys "userid" and "userpw" holding the stored
            // values.
            json.put("userid", userId);
            json.put("userpw", userVal);
            Log.d(TAG2, "파라미터: userid="+userId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(jsonType, json.toString());
        final Request request = new Request.Builder()
                .url(widgetUrl)
                .post(body)
                .build();

        final int widgetId = appWidgetId; // the widget this answer is for; the field moves on to the next
        // enqueue returns at once and runs the callback on an OkHttp worker thread, so the loop in
        // onUpdate moves to the next widget before this answer arrives.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Nothing is pushed on failure, so the widget keeps what it last showed.
                Log.d(TAG2, "onFailure() 조회실패");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG2, "onResponse() 조회성공");
                final String resStr = response.body().string();
                Log.d(TAG2, "resStr: " + resStr);

                try {
                    JSONObject jsonObjct = new JSONObject(resStr);
                    // "result" is read before "error_code", so a response without a "result"
                    // object throws into the catch below and leaves the widget unchanged, even for
                    // an error answer.
                    JSONObject rstObjct = jsonObjct.getJSONObject("result");
                    error_code = jsonObjct.getString("error_code");
                    Log.d(TAG2, "에러코드: " + error_code);

                    //에러코드
                    if("OK".equals(error_code)) {
                        F_AP_QT      = "" + rstObjct.getString("F_AP_QT");     //미터검침 값
                        TOTAL_CHARGE = "" + rstObjct.getString("TOTAL_CHARGE");

                        LHV_CLCD   = "" + rstObjct.getString("LHV_CLCD");   //계약종별 체크
                        UNIT       = "" + rstObjct.getString("UNIT");       //누진단가
                        CNTR_KND_CD= "" + rstObjct.getString("CNTR_KND_CD");

                        views.setTextViewText(R.id.textViewFatQt,F_AP_QT);
                        views.setTextViewText(R.id.textViewTotalCharge,TOTAL_CHARGE);

                        //LHV_CLCD 1일 때 누진구간 표시
                        if ("1".equals(LHV_CLCD)) {
                            BILL_LEVEL = "" + rstObjct.getString("BILL_LEVEL"); //누진구간 체크
                            String unit = "(" + UNIT + "원/kWh)";
                            views.setTextViewText(R.id.textViewBillLevel,BILL_LEVEL);
                            views.setTextViewText(R.id.textViewUnit, unit);

                            //CNTR_KND_CD 100일 때만 layout2_1 표시
                            if ("100".equals(CNTR_KND_CD)) views.setViewVisibility(R.id.layout2_1, View.VISIBLE);
                            else views.setViewVisibility(R.id.layout2_1, View.INVISIBLE);
                        }
                        else views.setViewVisibility(R.id.layout2_1, View.INVISIBLE);

                        // Uses the captured id rather than the field, which may already point to a
                        // later widget.
                        appWidgetManager.updateAppWidget(widgetId, views);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //위젯 백그라운드 실행/시작시/메인사이즈변경
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG2, "onReceive() 메인/사이즈변경 호출");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cmpName = new ComponentName(context.getPackageName(), AppWidget1.class.getName());
        // The ids come from the manager for this provider, not from the intent, so every placed
        // widget refreshes on each update broadcast.
        int[] appWidgetIds = mgr.getAppWidgetIds(cmpName);
        String action = intent.getAction();
        // Only update broadcasts with at least one placed widget start onUpdate; any other action
        // is only logged.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && appWidgetIds != null && appWidgetIds.length > 0) {
            this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
        }
    }

    //위젯 설치 호출
    @Override
    public void onEnabled(Context context) {
        Log.d(TAG2, "onEnabled() 설시치 호출");
    }

    //위젯 삭제 호출
    @Override
    public void onDisabled(Context context) {
        Log.d(TAG2, "onDisabled() 삭제시 호출");
    }

}
