package cn.galbelor.zuiyouLite.push.service;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Sending a chat message: {to (member id), session_type, type, content, client_id} gives
 * {msgid, time (seconds)}.
 */
public interface ChatService {
    @POST(value = "/chat/send")
    Observable<JSONObject> sendMessage(@Body JSONObject param);
}
