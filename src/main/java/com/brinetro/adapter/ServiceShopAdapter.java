package com.brinetro.adapter;

/**
 * 只作为 LifeServiceActivity 中一个未使用字段的类型出现，没有成员被调用。
 */
public class ServiceShopAdapter {
}
