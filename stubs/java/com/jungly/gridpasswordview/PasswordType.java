// Stand-in for GridPasswordView's PasswordType: the kind of characters the entry takes.
package com.jungly.gridpasswordview;

public enum PasswordType {
    NUMBER
}
