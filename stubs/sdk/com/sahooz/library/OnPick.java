// Stand-in for com.sahooz.library.OnPick (country picker library): told which country was picked.
package com.sahooz.library;

public interface OnPick {
    void onPick(Country country);
}
