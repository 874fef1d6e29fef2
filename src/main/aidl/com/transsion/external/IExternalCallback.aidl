package com.transsion.external;

interface IExternalCallback {
    void playStart();
    void playEnd(int errorCode);
}
