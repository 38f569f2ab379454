/*
 * Decides whether a scanning interface is active by running a fresh ActiveScanningInterfaceVisitor
 * over the proxy scanner and reading the flag it sets. The answer depends on which visit overload
 * the proxy's accept calls.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.scanner.ProxyScanner;

public class ActiveScanningInterfaceSpecification implements Specification<ScanningInterface> {

    private final ProxyScanner proxyScanner;

    public ActiveScanningInterfaceSpecification(ProxyScanner proxyScanner) {
        this.proxyScanner = proxyScanner;
    }

    @Override
    public boolean matches(ScanningInterface t) {
        ActiveScanningInterfaceVisitor visitor = new ActiveScanningInterfaceVisitor(t);

        proxyScanner.accept(visitor);

        return visitor.isActive();
    }

}
