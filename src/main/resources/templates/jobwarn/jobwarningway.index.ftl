<#ftl output_format="HTML">
<#-- the warning ways: JobWarningWayController.index puts them in "list" -->
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>告警方式</title>
</head>
<body>
<h3>告警方式</h3>
<table border="1">
    <thead>
    <tr><th>ID</th><th>负责人</th><th>排序</th><th>邮件地址</th><th>钉钉token</th></tr>
    </thead>
    <tbody>
    <#list list as item>
    <tr><td>${item.id?c}</td><td>${item.author!}</td><td>${(item.order?c)!}</td><td>${item.mail.addr!}</td><td>${item.dingTalk.accessToken!}</td></tr>
    </#list>
    </tbody>
</table>
</body>
</html>
