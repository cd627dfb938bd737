/*
 * An empty ViewModel; it keeps no state and defines no behaviour.
 */
package com.sytator.topcert.ViewModel;

import androidx.lifecycle.ViewModel;

public class AuthModel extends ViewModel {
}
