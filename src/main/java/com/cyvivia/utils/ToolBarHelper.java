package com.cyvivia.utils;

/**
 * 标题栏辅助类(暂未使用)
 */
public class ToolBarHelper {
}
