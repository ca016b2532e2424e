global story 0
if story != 9 goto s9
pay
quest 9 2
quest 10 1
set story 10
enterMap 0 0 "D新的地方开启了！"
:s9
if story != 14 goto s14
quest 14 2
quest 15 1
set story 15
enterMap 0 0 "D新的地方开启了！"
:s14
end
:3
enterMap 0 0 "D之后的剧情需要购买全部剧情才能继续。"
