package com.brinetro.adapter;

/**
 * 只作为 BusinessOrderAdapter 中一个未使用数组字段的类型出现，没有成员被调用。
 */
public class MyOrderItemPhotoAdapter {
}
