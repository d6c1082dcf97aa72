package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.core.model.designer.common.IContainer;

/**
 * @param <T> 返回对象
 * @param <C> 入参对象
 */
public interface IR1ControlReader<T, C> {

    T createObject();

    T parseObject(C c);

    void parseChildren(IContainer container, List<C> childs);
}
