/*
 * Intercepts, through AspectJ around advice, each execution of a method annotated with
 * com.peipei.aop.annotation.CheckNetWorkStatus and walks that method's arguments, picking out
 * those that are View instances.
 */
package privilin.com.peipei.aop.aspect

import android.view.View

import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Pointcut

@Aspect 
class CheckNetWorkStatusAspect {

    @Pointcut("execution(@com.peipei.aop.annotation.CheckNetWorkStatus * *(..))")//方法切入点
    fun methodAnnotated() {
    }

    @Around("methodAnnotated()")//在连接点进行方法替换
    fun aroundJoinPoint(joinPoint: ProceedingJoinPoint) {

        joinPoint.args.forEach {
            if (it is View) {

            }
        }

    }

}
