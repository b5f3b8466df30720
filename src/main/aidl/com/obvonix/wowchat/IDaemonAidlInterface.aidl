package com.obvonix.wowchat;

interface IDaemonAidlInterface {
    void serviceNeedRestart();
}
