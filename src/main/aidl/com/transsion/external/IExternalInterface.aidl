package com.transsion.external;

import com.transsion.external.IExternalCallback;

interface IExternalInterface {
    void registerCallback(IExternalCallback callback);
    void startTts(String text);
    void startWeatherTts();
    void stopTts();
}
