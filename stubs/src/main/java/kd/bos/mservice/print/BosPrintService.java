// Stand-in for the platform's print microservice interface (implemented by the module's BosPrintServiceImpl).
package kd.bos.mservice.print;

public interface BosPrintService<T> {
    String doPrint(String taskId, T work);

    String doPreview(T work);
}
