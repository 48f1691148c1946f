// Stand-in for LiteOrm's AssignType: AUTO_INCREMENT keys are given by the database and written back on save.
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
