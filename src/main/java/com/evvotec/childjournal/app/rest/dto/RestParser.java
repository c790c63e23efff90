package com.evvotec.childjournal.app.rest.dto;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.rest.responsemodel.onServerResponseCallBack;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a web-service call and turns its answer into a ResponseHandler: executed is the server's
 * status, message its message (never null) and value its data (a JsonElement, never null when
 * executed). The callback always runs on the main thread.
 */
public class RestParser {

    private RestParser() {
    }

    public static void getRequestToServer(Call<ResponseDto> call, final onServerResponseCallBack callBack) {
        call.enqueue(new Callback<ResponseDto>() {
            @Override
            public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {
                ResponseHandler<Object> handler = new ResponseHandler<>();
                ResponseDto dto = response.body();
                if (response.isSuccessful() && dto != null) {
                    handler.setExecuted(dto.isStatus());
                    handler.setMessage(dto.getMessage() != null ? dto.getMessage() : "");
                    handler.setValue(valueOf(dto.getData()));
                } else {
                    handler.setExecuted(false);
                    handler.setMessage(errorMessage(response));
                }
                deliver(callBack, handler);
            }

            @Override
            public void onFailure(Call<ResponseDto> call, Throwable t) {
                ResponseHandler<Object> handler = new ResponseHandler<>();
                handler.setExecuted(false);
                String message = t.getLocalizedMessage();
                handler.setMessage(message != null ? message : t.toString());
                deliver(callBack, handler);
            }
        });
    }

    private static Object valueOf(JsonElement data) {
        return (data == null || data.isJsonNull()) ? new JsonObject() : data;
    }

    /**
     * The server's message from an error body in the same format, else the HTTP status line.
     */
    private static String errorMessage(Response<ResponseDto> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                ResponseDto dto = new Gson().fromJson(errorBody.string(), ResponseDto.class);
                if (dto != null && dto.getMessage() != null && !dto.getMessage().isEmpty()) {
                    return dto.getMessage();
                }
            } catch (Exception ignored) {
                // not a server answer in our format
            } finally {
                errorBody.close();
            }
        }
        if (response.body() == null && response.isSuccessful()) {
            return "Empty response from server.";
        }
        return "HTTP " + response.code() + " " + response.message();
    }

    /**
     * Retrofit calls back on OkHttp's thread when it does not detect Android (e.g. under
     * Robolectric), so the handler is posted to the main looper unless already there.
     */
    private static void deliver(final onServerResponseCallBack callBack, final ResponseHandler handler) {
        if (callBack == null) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null || Looper.myLooper() == mainLooper) {
            callBack.onServerResponse(handler);
        } else {
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onServerResponse(handler);
                }
            });
        }
    }
}
