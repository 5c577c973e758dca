// Stand-in for the anjlab In-App Billing v3 library's TransactionDetails (a completed purchase).
// The stand-in never completes a purchase, and the app reads none of its members.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
