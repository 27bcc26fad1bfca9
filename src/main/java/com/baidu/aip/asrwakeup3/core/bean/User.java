/*
 * Serializable holder for one generated audio file's details: id, identifier, name, text content,
 * language, size, date, duration, local path, plus a free text field.
 */
package com.baidu.aip.asrwakeup3.core.bean;

import java.io.Serializable;

public class User implements Serializable {
    private Long id;

    private String musicId;//生成标识符
    private String musicName;//文件名字
    private String musicText;//文件内容文本
    private String musicTypes;//语言种类
    private String musicSize;//大小
    private String musicDate;//生成时间
    private String duration;//时长
    private String musicPath;//文件保存本地路径

    private String text;
}
