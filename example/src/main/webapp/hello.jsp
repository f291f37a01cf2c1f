<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://open.unreal/tags" prefix="u" %>
<html><body>
<p>Hello <u:write property="name"/>, count <u:write property="count" format="#,##0"/>, when <u:write property="when" format="yyyy/MM/dd"/></p>
<p>Logged in as <u:write property="user" scope="session"/></p>
<script>var name = '<u:write property="name" option="script"/>';</script>
</body></html>
