/*
 * Encodes and decodes the small JSON messages exchanged with a print client. Outgoing replies are
 * sent as fixed type strings through the message sender, and incoming message maps are classified
 * by their "type" entry.
 */
package kd.bos.print.service.util;

import java.util.Map;

import kd.bos.msgjet.MsgSendFactory;

public class PrintClientMsgUtil {
    /**
     * 发送消息到客户端
     * @param serviceN 服务名
     * @param msg  消息内容
     *
     */
    public static  void sendMsgToClient( String serviceN, String msg){
        MsgSendFactory.getSender().send(serviceN, msg);
    }

    /**
     * 发送消息到客户端
     * @param serviceN  服务名
     * @param msgType   消息类型
     *
     */


    public static void sendMsgToClient( String serviceN, MsgType msgType){
        // Only the three S_ types produce a message; any other value, including null, sends
        // nothing.
        if(msgType == MsgType.S_HEART_PONG){

            sendMsgToClient(serviceN, "{\"type\":\"heartPong\"}");

        }else if(msgType == MsgType.S_CONNECT_PONG){

            sendMsgToClient(serviceN, "{\"type\":\"connectedPong\"}");

        }else if(msgType == MsgType.S_PRINTER_CHANGE){

            sendMsgToClient(serviceN, "{\"type\":\"printerChange\"}");

        }
    }


    /**
     * S_ values are the ones sent by sendMsgToClient, R_ values are the ones returned for received
     * messages, and UNKNOW covers anything unrecognised.
     */
    public enum MsgType{
        UNKNOW,
        S_HEART_PONG,
        S_CONNECT_PONG,
        S_PRINTER_CHANGE,

        R_HEART_PING,
        R_UPDATES_TATUS,
        R_CLEAR_TASK,
        R_PRINTER_STATUS
    }

    public static MsgType getMsgType(Map<String, Object> message){

        if(message == null){
            return  MsgType.UNKNOW;
        }

        // A missing type becomes the string "null", which matches nothing and so yields UNKNOW.
        String type = String.valueOf(message.get("type"));
        if("heartPing".equals(type)){
            return  MsgType.R_HEART_PING;

        }else if("updateStatus".equals(type)){
            return  MsgType.R_UPDATES_TATUS;
        }else if("clearTask".equals(type)){
            return  MsgType.R_CLEAR_TASK;
        }else if("printerStatus".equals(type)){
            return  MsgType.R_PRINTER_STATUS;
        }
        return  MsgType.UNKNOW;
    }

}
