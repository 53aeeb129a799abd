package com.kwai.monitor.log;

/** Stand-in for the Kuaishou SDK's OAID callback (see TurboAgent). */
public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
