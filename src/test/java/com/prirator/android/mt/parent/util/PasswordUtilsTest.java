/*
 * Tests PasswordUtils on fixed strings. isUnsafePassword must flag an all-digit password but not a
 * mix of letters and digits. isPwdConfornRules must accept six-character mixes and refuse input of
 * one kind only, input that is too short and input that is too long.
 */
package com.prirator.android.mt.parent.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules behind the forced password reset on the main screen and the new-password form. */
@RunWith(RobolectricTestRunner.class)
public class PasswordUtilsTest {

    @Test
    public void digitsOnlyPasswordIsUnsafe() {
        assertTrue(PasswordUtils.isUnsafePassword("123456"));
        assertFalse(PasswordUtils.isUnsafePassword("abc123"));
    }

    @Test
    public void newPasswordNeedsTwoKindsOfCharactersAndSixToTwenty() {
        assertTrue(PasswordUtils.isPwdConfornRules("abc123"));
        assertTrue(PasswordUtils.isPwdConfornRules("Abc_12"));
        assertFalse(PasswordUtils.isPwdConfornRules("abcdef"));
        assertFalse(PasswordUtils.isPwdConfornRules("12345678"));
        // Four characters is below the minimum of six, even though letters and digits are mixed.
        assertFalse(PasswordUtils.isPwdConfornRules("ab12"));
        // This is 21 characters, one past the maximum of twenty.
        assertFalse(PasswordUtils.isPwdConfornRules("abc123abc123abc123abc"));
    }
}
