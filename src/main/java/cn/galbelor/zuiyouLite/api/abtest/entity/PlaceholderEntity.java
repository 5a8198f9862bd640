/*
 * Empty class declaring no fields, constructors or methods.
 */
package cn.galbelor.zuiyouLite.api.abtest.entity;

public class PlaceholderEntity {
}
