package cn.galbelor.zuiyouLite.json;

/**
 * Reply whose content is not read; any JSON object parses into it.
 */
public class EmptyJson {
}
