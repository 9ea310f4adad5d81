// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
