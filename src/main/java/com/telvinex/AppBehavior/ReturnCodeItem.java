/*
 * A return-code item that adds nothing to what it inherits from BaseItemImpl.
 */
package com.telvinex.AppBehavior;

public class ReturnCodeItem extends BaseItemImpl {
}
