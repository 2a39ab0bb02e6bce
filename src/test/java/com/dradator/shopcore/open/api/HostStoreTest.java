/*
 * Checks that a store passed in by the host through SQShopApi.setHostStore is read back by
 * AccountManager.getStoreInfo. Before any store is set, the store id is empty.
 */
package com.dradator.shopcore.open.api;

import static org.junit.Assert.assertEquals;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.model.StoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
// The JDK's own TLS serves the stand-in and trusts it through javax.net.ssl.trustStore
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HostStoreTest {

    @Test
    public void hostStoreIsReadBackAsStoreInfo() throws Exception {
        ShopTestSupport.register();
        // Nothing saved yet: an empty store
        assertEquals("", AccountManager.getStoreInfo().getStoreId());

        // The id and the name come back unchanged in the StoreModel returned below.
        SQShopApi.setHostStore("S-100", "North Street");
        StoreModel store = AccountManager.getStoreInfo();
        assertEquals("S-100", store.getStoreId());
        assertEquals("North Street", store.getStoreName());
    }
}
