// Stand-in for Turing shield's package provider (not served by any registry): the installed
// packages the host lets the SDK see.
package com.tencent.turingfd.sdk.base;

import java.util.List;

public interface ITuringPkgProvider {
    List<String> getPkgs();
}
